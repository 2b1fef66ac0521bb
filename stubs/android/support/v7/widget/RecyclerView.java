// Stand-in for the support library's RecyclerView: the framework's GridView, fed by a
// RecyclerView.Adapter whose view holders it creates and binds, each kept in its item view's tag.
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Until a layout manager is set, this grid lays items out in GridView's own column setting, while
 * the support class shows nothing without one.
 */
public class RecyclerView extends GridView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the items; the grid takes its number of columns from it. */
    public abstract static class LayoutManager {
        abstract int columns();
    }

    /** Holds one item view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Makes and fills the view holders of the items. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Redraws every item. */
        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    public void setLayoutManager(LayoutManager layout) {
        setNumColumns(layout.columns());
    }

    public void setAdapter(Adapter<?> adapter) {
        setAdapter(new HolderAdapter<>(adapter));
    }

    /** Shows a RecyclerView.Adapter's items in the grid. */
    private static final class HolderAdapter<VH extends ViewHolder> extends BaseAdapter {
        private final Adapter<VH> adapter;

        HolderAdapter(Adapter<VH> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        /** A RecyclerView.Adapter does not hand out its items. */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every holder is made with view type 0, while the support class asks the adapter's
            // getItemViewType for each position.
            VH holder = convertView == null
                    ? adapter.onCreateViewHolder(parent, 0)
                    : (VH) convertView.getTag();
            holder.itemView.setTag(holder);
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.observable.unregisterObserver(observer);
        }
    }
}
