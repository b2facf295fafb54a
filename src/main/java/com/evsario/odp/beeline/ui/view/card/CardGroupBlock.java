/*
 * Collects MenuItems into typed CardBlocks and renders them as one titled card whose body can
 * collapse. addBlock maps each item to a block by its runtime type, and folds consecutive command
 * group items into a single CommandGroupItemBlock. getView takes the collapse state and the title
 * from the first block, then adds each block whose content is valid, with separator lines between
 * them. It also wires the header so a click toggles the body. Opening the body scrolls the nearest
 * ScrollView ancestor after a delay so the body comes into view.
 */
package com.evsario.odp.beeline.ui.view.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.view.AbsCardBlock;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.ImageItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.TableItem;
import com.evsario.ussdmenu.data.TextItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tj.beeline.odp.R;

public class CardGroupBlock extends AbsCardBlock {
    /**
     * Order matters, because the first block supplies the group's title and collapse state.
     */
    protected ArrayList<CardBlock> cardBlocks = new ArrayList<CardBlock>();
    /**
     * Refreshed from the first block's item on every getView. 0 starts expanded with a collapse
     * icon, 2 gives no toggle at all, and any other value starts collapsed with an expand icon.
     */
    protected int collapseState = 0;

    public CardGroupBlock(Context ctx) {
        context = ctx;
    }

    public void addBlock(MenuItem item) {
        // Merging only looks at the last block. For example, Command, Command, Text, Command
        // yields two command group blocks with a text block between them.
        if (cardBlocks.size() > 0) {
            CardBlock lastCardBlock = cardBlocks.get(cardBlocks.size() - 1);
            if (item instanceof CommandGroupItem && lastCardBlock instanceof CommandGroupItemBlock) {
                CommandGroupItemBlock commandGroupItemBlock = (CommandGroupItemBlock) lastCardBlock;
                commandGroupItemBlock.addItem(item);
                return;
            }
        }

        CardBlock cardBlock = null;
        if (item instanceof TextItem) {
            cardBlock = new TextItemBlock(context, item);
        } else if (item instanceof ImageItem) {
            cardBlock = new ImageItemBlock(context, item);
        } else if (item instanceof CommandGroupItem) {
            cardBlock = new CommandGroupItemBlock(context, item);
        } else if (item instanceof TableItem) {
            cardBlock = new TableItemBlock(context, item);
        }
        // Items of any type not matched above are dropped without a block.
        if (cardBlock != null) {
            cardBlocks.add(cardBlock);
        }
    }

    public int getBlockCount() {
        return cardBlocks.size();
    }

    protected int getLayoutId() {
        return R.layout.group_item;
    }

    @Override
    public View getView() {
        if (getFirstBlock() != null && getFirstBlock().getMenuItem() != null) {
            this.collapseState = getFirstBlock().getMenuItem().getCollapsed();
        }
        // A collapsed group (state 1) whose first block has no title is not rendered at all, and
        // the caller receives null instead of a view.
        if (getFirstBlock() != null && TextUtils.isEmpty(getFirstBlock().getTitle()) && collapseState == 1) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the caller decides where the returned view is attached.
        View cardGroupBlockView = inflater.inflate(getLayoutId(), null);
        String title = "";
        if (getFirstBlock() != null) {
            title = getFirstBlock().getTitle();
        }
        TextView txTitle = (TextView) cardGroupBlockView.findViewById(R.id.group_name);
        txTitle.setTypeface(ODPApplication.boldTypeface);
        txTitle.setText(title);
        ViewGroup cardBlockViews = (ViewGroup) cardGroupBlockView.findViewById(R.id.list);
     
        // Without a title the header is hidden and the list is also cleared of any children the
        // layout itself declared.
        if (TextUtils.isEmpty(title)) {
            cardGroupBlockView.findViewById(R.id.title_parent).setVisibility(View.GONE);
            cardBlockViews.removeAllViews();
        }

        // check all block are valid
        if (cardBlocks.size() == 1 && !cardBlocks.get(0).isContentValid()) {
            // A lone block with invalid content leaves the body empty and skips the collapse
            // setup, so the header gets no icon or click handler.
            cardBlockViews.removeAllViews();
        } else {
            for (int i = 0; i < cardBlocks.size(); i++) {
                CardBlock cardBlock = cardBlocks.get(i);
                if (cardBlock.isContentValid()) {
                    // A separator goes before a block only when the list already holds more than
                    // one child, counting any children the layout supplied. If the list starts
                    // empty, blocks 0 and 1 are added back to back and separators precede block 2
                    // onward.
                    if (cardBlockViews.getChildCount() > 1 && i < cardBlocks.size()) {
                        addSeparatorTo(cardBlockViews);
                    }
                    cardBlockViews.addView(cardBlock.getView());
                }
            }
            
            // With state 2 the body keeps the visibility it had in the layout and the title stays
            // a plain label.
            if (collapseState != 2) {
                cardBlockViews.setVisibility(collapseState == 0 ? View.VISIBLE : View.GONE);
                // The icon shows what a click will do: collapse while open, expand while closed.
                Drawable d = context.getResources().getDrawable(collapseState == 0? R.drawable.ic_collapse:R.drawable.ic_expand);
                // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic
                // size is applied first.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                txTitle.setCompoundDrawables(null, null, d, null);
                txTitle.setOnClickListener(new CollapsableViewClickListener(txTitle, cardBlockViews));
            }
        }
        return cardGroupBlockView;
    }

    @Override
    public boolean isValidState() {
        return false;
    }

    public CardBlock getFirstBlock() {
        // Returns null for an empty group, which is why getView guards each use.
        return getBlockCount() == 0 ? null : cardBlocks.get(0);
    }

    /**
     * After the given delay, walks up the view's parents to the first ScrollView and scrolls just
     * far enough to show the view's bottom, plus a 10dp margin. Nothing happens when there is no
     * ScrollView ancestor or the view already fits.
     */
    public void ensureVisible(final View view, long delay) {
        view.postDelayed(new Runnable() {
            public void run() {
                ViewGroup parent = (ViewGroup) view.getParent();
                while (parent != null) {
                    if (parent instanceof ScrollView) {
                        ScrollView sv = (ScrollView) parent;
                        int[] viewLocation = {0, 0};
                        view.getLocationOnScreen(viewLocation);
                        int[] scrollViewLocation = {0, 0};
                        sv.getLocationOnScreen(scrollViewLocation);
                        // Overflow of the view's bottom past the scroll view's bottom. Example:
                        // scroll view top 100 and height 800, view top 700 and height 300 gives
                        // 300 - (100 + 800 - 700) = 100, so it scrolls by 100 plus 10dp.
                        int delta = view.getHeight() - (scrollViewLocation[1] + sv.getHeight() - viewLocation[1]);
                        if (view.getHeight() > sv.getHeight()) {
                            // A view taller than the scroll view is instead aligned to the scroll
                            // view's top.
                            delta = viewLocation[1] - scrollViewLocation[1]; //set to top
                        }
                        if (delta > 0) {
                            sv.smoothScrollBy(0, delta + ODPApplication.convertDipToPixels(10));
                        }
                        break;
                    }
                    parent = (ViewGroup) parent.getParent();
                }
            }
        }, delay);
    }

    /**
     * Header click handler that holds the title and body weakly, so the listener does not keep
     * detached views alive.
     */
    private class CollapsableViewClickListener implements View.OnClickListener {
        private WeakReference<TextView> title;
        private WeakReference<View> collapsableView;


        public CollapsableViewClickListener(TextView title, View description) {
            // keep weak references so if the view goes away we don't care
            this.title = new WeakReference<TextView>(title);
            this.collapsableView = new WeakReference<View>(description);
        }

        @Override
        public void onClick(View view) {
            TextView t = title.get();
            View desc = collapsableView.get();
            if (t == null && desc == null) {
                return;
            }
            boolean open = setupCollapsableBlockAndItemsInThatBlock(t, desc);
            if (open) {
                // The wait lets the body, which has just been made visible, be laid out before
                // ensureVisible reads its height and position.
                ensureVisible(desc, 500);
            }
        }
    }
  
    private boolean setupCollapsableBlockAndItemsInThatBlock(TextView title, View collapsableView) {
        // A body that is GONE opens and the method returns true. Any other visibility closes it to
        // GONE.
        boolean open = collapsableView.getVisibility() == View.GONE;
        collapsableView.setVisibility(open ? View.VISIBLE : View.GONE);
        // Only the right-hand drawable (index 2) is swapped. The left, top and bottom drawables
        // are passed back unchanged.
        final Drawable[] d = title.getCompoundDrawables();
        d[2] = title.getContext().getResources().getDrawable(open ? R.drawable.ic_collapse : R.drawable.ic_expand);
        d[2].setBounds(0, 0, d[2].getIntrinsicWidth(), d[2].getIntrinsicHeight());
        title.setCompoundDrawables(d[0], d[1], d[2], d[3]);
        return open;
    }

    public void addSeparatorTo(ViewGroup parent) {
        // The separator is a full-width image one dip high, drawn from the margin variant of the
        // separator line.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ODPApplication.convertDipToPixels(1));
        ImageView separator = new ImageView(context);
        separator.setImageResource(R.drawable.separator_line_margin);
        parent.addView(separator, params);
    }

}
