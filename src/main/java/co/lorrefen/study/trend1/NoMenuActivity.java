package co.lorrefen.study.trend1;

/**
 * Screen shell without the menu: the layout under the title bar.
 */
public class NoMenuActivity extends BaseActivity {

    public void setFrameView(int layout) {
        setContentView(layout);
    }
}
