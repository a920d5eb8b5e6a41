/*
 * Shows emoji images in a RecyclerView grid and turns a tap into a text token for a listener. The
 * RecyclerView passed in is kept so each holder can size its cell from the list's horizontal
 * padding and the screen width. The nested Decoration reads the theme's list divider and tints it
 * white. It draws that divider below and to the right of every visible child, and gives each item
 * a 16dp bottom gap except those in the last row.
 */
package com.lordalix.help.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovel.adapter.RecycleAdapter;
import com.mivovel.bean.BaseData;
import com.mivovel.utils.Utils;
import com.lordalix.help.R;
import com.lordalix.help.bean.Emoji;

public class EmojiAdapter extends RecycleAdapter {

    /**
     * May be null, in which case taps are ignored.
     */
    private OnEmojiClickListener listener;
    private RecyclerView recyclerView;

    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder viewHolder, int position, Object data, int type) {
        bindEmoji((EmojiHolder) viewHolder, position, (Emoji) data, type);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int position, int layout) {
        return createHolder(viewGroup, position, layout);
    }

    public EmojiAdapter(RecyclerView recyclerView, OnEmojiClickListener listener){
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    public EmojiHolder createHolder(ViewGroup viewGroup, int position, int layout){
        // Ignores viewGroup and position. Every cell inflates item_emoji.
        return new EmojiHolder(BaseData.get().inflate(R.layout.item_emoji), layout, recyclerView);
    }

    /**
     * The click listener is set on every bind, so a recycled cell always reports the emoji it
     * currently shows.
     */
    public void bindEmoji(EmojiHolder holder, int position, final Emoji emoji, int layout){
        holder.emojiImage.setImageResource(emoji.getDrawable());
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Wraps the emoji name in a token: the name smile gives #[emoji:smile]#.
                    String message = "#[emoji:" + emoji.getName() + "]#";
                    listener.onEmojiSelected(message);
                }
            }
        });
    }

    public interface OnEmojiClickListener{
        void onEmojiSelected(String message);
    }

    public static class EmojiHolder extends com.mivovel.adapter.ViewHolder {

        ImageView emojiImage;

        /**
         * Cell width is the screen width less the list's left and right padding, split into seven
         * with integer division. A 1080 screen with 40 padding gives 1040/7 = 148 pixels square.
         */
        public EmojiHolder(View view, int layout, RecyclerView recyclerView) {
            super(view, layout);
            emojiImage = (ImageView) view.findViewById(R.id.image);
            int padding = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
            int width = (BaseData.get().getScreenWidth() - padding) / 7;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            emojiImage.setLayoutParams(params);
            // 9dp padding on every side keeps the image inset inside its square cell.
            int dp = Utils.dipToPx(9);
            emojiImage.setPadding(dp, dp, dp, dp);
        }
    }

    public static class Decoration extends RecyclerView.ItemDecoration {

        private static final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        private Drawable divider;

        /**
         * Loads the theme's android:attr/listDivider drawable and tints it white with a SRC color
         * filter. The TypedArray is recycled only after the drawable has been taken from it.
         */
        public Decoration(Context context) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            divider = styledAttributes.getDrawable(0);
            divider.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC);
            styledAttributes.recycle();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontalDividers(c, parent);
            drawVerticalDividers(c, parent);
        }

        /**
         * Returns -1 for any manager other than GridLayoutManager or StaggeredGridLayoutManager.
         * isLastRow and isRowEnd then return false without using the span count, so -1 never
         * reaches a modulo.
         */
        private int spanCountOf(final RecyclerView parent) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                return ((GridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            }
            return -1;
        }

        public void drawHorizontalDividers(final Canvas canvas, final RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                // The right edge is extended by the divider's width so the horizontal line also
                // covers the corner where it meets the vertical divider at the child's right.
                final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }

        /**
         * Draws a strip as wide as the divider just past each child's right margin, spanning the
         * child's height including its top and bottom margins.
         */
        public void drawVerticalDividers(final Canvas canvas, final RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin;
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }

        /**
         * Tells whether a position ends a row. In a grid with 7 spans, positions 6, 13 and 20
         * qualify.
         */
        private boolean isRowEnd(final RecyclerView parent, final int position, final int spanCount,
                                 final int childCount) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                return ((position + 1) % spanCount == 0);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    return ((position + 1) % spanCount == 0);
                } else {
                    // In a horizontal staggered grid the trailing partial group counts as the row
                    // end: 20 items and 7 spans give mod 6, so positions 14 to 19 qualify. When
                    // the count divides evenly, mod is 0 and no position qualifies.
                    int mod = childCount % spanCount;
                    return position >= childCount - mod;
                }
            }
            return false;
        }

        private boolean isLastRow(final RecyclerView parent, final int position, final int spanCount,
                                  final int childCount) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // Example: 7 spans and 20 items give mod 6, so positions 14 to 19 are the last
                // row. When the count is a multiple of spanCount, the final spanCount positions
                // form the last row.
                int mod = childCount % spanCount == 0 ? spanCount : childCount % spanCount;
                return position >= childCount - mod;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    int mod = childCount % spanCount == 0 ? spanCount : childCount % spanCount;
                    return position >= childCount - mod;
                } else {
                    // For a horizontal staggered grid, every spanCount-th position is treated as
                    // the last row.
                    return ((position + 1) % spanCount == 0);
                }
            }
            return false;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            int spanCount = spanCountOf(parent);
            // Uses the adapter's full item count, not the visible children, so last-row detection
            // works on data positions.
            int childCount = parent.getAdapter().getItemCount();
            int base = Utils.dipToPx(16);
            // Items in the last row get no offset so the grid ends flush. Both other branches give
            // the same 16dp bottom gap.
            if (isLastRow(parent, itemPosition, spanCount, childCount)) {
                outRect.set(0, 0, 0, 0);
            } else if (isRowEnd(parent, itemPosition, spanCount, childCount)) {
                outRect.set(0, 0, 0, base);
            } else {
                outRect.set(0, 0, 0, base);
            }
        }
    }
}
