package co.lorrefen.study.trend1.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

/**
 * A RecyclerView that asks for the next page once its end is reached, then waits until
 * canLoadMore() re-arms it; a page that fails is never re-armed, which ends the paging.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreArmed = false;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (loadMoreArmed && onLoadMoreListener != null && dy > 0 && !canScrollVertically(1)) {
                    loadMoreArmed = false;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void canLoadMore() {
        loadMoreArmed = true;
    }

    /**
     * A new array with the items of second after those of first.
     */
    public static JSONArray concatArray(JSONArray first, JSONArray second) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            result.put(first.opt(i));
        }
        for (int i = 0; i < second.length(); i++) {
            result.put(second.opt(i));
        }
        return result;
    }
}
