package co.lorrefen.study.trend1;

/**
 * One purchase plan of a course; an amount of exactly "0" is free.
 */
public class PlanDetail {
    private String coursePackageId;
    private String amount;
    private String packageDisplayName;
    private String fixDate;

    public String getCoursePackageId() {
        return coursePackageId;
    }

    public String getAmount() {
        return amount;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    public String getFixDate() {
        return fixDate;
    }
}
