/*
 * Flattens groups into one RecyclerView list, each group taking an optional header row, its
 * children and an optional footer row. Positions are never stored: getItemCount, getItemViewType
 * and binding recount from the subclass's answers on each call, so those answers must match the
 * data, and notifyDataChanged must follow any change.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.groupadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of groups, each laid out as an optional header, its children and an optional footer.
 * Subclasses say how many groups and children there are and bind each part.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * These values reach onCreateViewHolder as viewType and are passed on to the layout getters;
     * GroupedGridLayoutManager gives only TYPE_CHILD a single span.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    protected final Context mContext;
    private OnChildClickListener onChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private int groupSize(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /** {group, index in the group (header counted)} of an adapter position. */
    private int[] locate(int position) {
        // Subtracts each group's size until the position falls inside one, so the cost grows with
        // the group count. With groups of 4 rows (header, two children, footer) and 3 rows,
        // position 5 becomes {1, 1}.
        for (int group = 0; group < getGroupCount(); group++) {
            int size = groupSize(group);
            if (position < size) {
                return new int[]{group, position};
            }
            position -= size;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += groupSize(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        // Index 0 is the header only if the group has one, and the last index is the footer only
        // if it has one; in the example above {0, 3} is a footer.
        if (hasHeader(at[0]) && at[1] == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter(at[0]) && at[1] == groupSize(at[0]) - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] at = locate(position);
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, at[0]);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, at[0]);
        } else {
            // Removes the header's slot: in a group with a header, index 1 is child 0.
            int child = at[1] - (hasHeader(at[0]) ? 1 : 0);
            onBindChildViewHolder(holder, at[0], child);
            // Group and child numbers are captured at bind time, so clicks report them until the
            // row is bound again; the listener itself is read at click time.
            holder.itemView.setOnClickListener(v -> {
                if (onChildClickListener != null) {
                    onChildClickListener.onChildClick(this, holder, at[0], child);
                }
            });
        }
    }
}
