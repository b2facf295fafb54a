/*
 * Builds one card's screen inside the inherited list container. It first adds a header view
 * holding the card title. It then groups the card's items into blocks at the points the separation
 * rules pick, and adds cross-link entries and the card appendix. It sets the description title and
 * loads a 16:9 image that hides itself if loading fails. Layout animations are switched off while
 * views are added and switched back on afterwards. The card is marked viewed here only when it is
 * not hosted by CardsPagerFragment, which marks viewed pages itself as they are selected.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.ui.view.card.CardGroupBlock;
import com.evsario.odp.beeline.ui.view.card.separate.SeparateBlockChecker;
import com.evsario.odp.beeline.ui.view.card.separate.TableFirstRowSeparateBlock;
import com.evsario.odp.beeline.ui.view.card.separate.TitleSeparateBlock;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CrossLinks;
import com.evsario.ussdmenu.data.LinkToCommand;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.utils.Util;

import java.util.ArrayList;
import java.util.List;

import tj.beeline.odp.R;

public class CardItemFragment extends BaseCardItemFragment {
    /**
     * Created again on every attach, bound to the new activity, with a spinner style and no cancel
     * by the user.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds only the groups of the most recent showCard call, because that call clears it before
     * regrouping.
     */
    private ArrayList<CardGroupBlock> blocks = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    @Override
    public void showCard(CardItem card) {
        // Clears the previous card's views so repeated calls do not stack content.
        mList.removeAllViews();
        List<MenuItem> links  = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A null LayoutTransition stops each of the many views added below from animating on
            // its own; transitions are put back once the content is in place.
            mList.setLayoutTransition(null);
        }
        // Add empty view for margin (empty image)
        ViewGroup v = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.empty_layout, mList, false);

        // Add card title
        getActivity().getLayoutInflater().inflate(R.layout.card_title, v, true);
        mList.addView(v);

        blocks.clear();
        // Add card blocks
        CardGroupBlock block = new CardGroupBlock(getContext());
        // An item that any added rule reports as separated closes the open group and starts a new
        // one.
        SeparateBlockChecker checker = new SeparateBlockChecker();
        checker.addRule(new TitleSeparateBlock());
        checker.addRule(new TableFirstRowSeparateBlock());

        // With zero items the loop never runs, and blocks stays empty.
        for(int i = 0, N = card.getItemsCount(); i < N; i++) {
            MenuItem mi = card.getItemByPosition(i);
            // Skips null items and items with an empty title whose collapsed flag is 1; an
            // untitled item with flag 0 is still kept.
            if(mi != null && (!TextUtils.isEmpty(mi.getTitle()) || mi.getCollapsed() != 1)) {
                // Cross-link items are added to their group and also collected, so their links are
                // rendered again after all groups.
                if (mi instanceof CrossLinks) links.add(mi);
                // For items A, B (separated), C this yields the groups [A] and [B, C].
                if (checker.isSeparated(mi)) {
                    // Prevents an empty group when the very first kept item is a separator.
                    if (block.getBlockCount() != 0) {
                        blocks.add(block);
                    }
                    block = new CardGroupBlock(getContext());
                }
                block.addBlock(mi);
            }
            // Flushes the open group at the last index, also when the filter skips the last item.
            if (i + 1 == card.getItemsCount() && block.getBlockCount() != 0) {
                blocks.add(block);
            }
        }
        for (int i = 0; i < blocks.size(); i++) {
            block = blocks.get(i);
            if (block != null) {
                try {
                    // Each group view is built in its own try, so one failing group is logged and
                    // skipped while the rest are still added.
                    mList.addView(block.getView());
                } catch (Exception ex) {
                    L.e("odp: btj: cardItem: CardFrag: Exception: " + ex.getMessage());
                }
            }
        }

        for(MenuItem item : links)
        {
            // Each cross-link set gets a heading entry with no link text, source id 0 and the last
            // flag true, followed by one entry per non-null child.
            UIHelper.getInstance().addLink(getActivity(),mList, item.getTitle(), null, 0, true);
            for(int i = 0, NC = ((CrossLinks) item).getItemsCount(); i < NC; i++) {
                // Every child is cast to LinkToCommand, so each child of a CrossLinks must be of
                // that type.
                LinkToCommand link = (LinkToCommand)((CrossLinks)item).getItemByPosition(i);
                if(link!=null)
                {
                    UIHelper.getInstance().addLink(getActivity(),mList, link.getTitle(),link.getLinkText(), link.getSourceId(), false);
                }
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mList.setLayoutTransition(new LayoutTransition());
            // CHANGING also animates size changes of existing children, not just adds and
            // removals.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LayoutTransition t = mList.getLayoutTransition();
                t.enableTransitionType(LayoutTransition.CHANGING);
            }

        }
        // Looks in the root view first, then in the list, and shows the card description there or
        // hides the title when the description is null or empty.
        TextView title = (TextView)mRoot.findViewById(android.R.id.title);
        if(title == null) {
            title = (TextView) mList.findViewById(R.id.title);
        }
        if(title!=null) {
            title.setTypeface(ODPApplication.boldTypeface);
            if(card.getDescription()!=null && !card.getDescription().toString().isEmpty())
            {
                title.setText(card.getDescription());
            }else {
                title.setVisibility(View.GONE);
            }
        }

        final AsyncImageView image = (AsyncImageView)mList.findViewById(R.id.image);
        // Height is three quarters of nine sixteenths... of the width by integer math: a 1080 px
        // screen gives 1080*9/16 = 607 px.
        image.getLayoutParams().height = ODPApplication.getScreenWidth()*9/16;
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final View emptyViewMargin = mList.findViewById(R.id.margin_view_for_empty_image);

        // Show margin for image of card in card's pager
        final boolean shouldShowEmptyViewMargin = (getParentFragment() != null && getParentFragment() instanceof CardsPagerFragment);

        // A failure, a cancel, or a completed load with a null bitmap all collapse the image and,
        // in the pager, show the spacer margin instead.
        SimpleImageLoadingListener errorImageListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                image.setVisibility(View.GONE);
                if (shouldShowEmptyViewMargin) {
                    emptyViewMargin.setVisibility(View.VISIBLE);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onLoadingCancelled(String imageUri, View view) {
                image.setVisibility(View.GONE);
                if (shouldShowEmptyViewMargin) {
                    emptyViewMargin.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage == null) {
                    image.setVisibility(View.GONE);
                    if (shouldShowEmptyViewMargin) {
                        emptyViewMargin.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        UIHelper.getInstance().addCardAppendix(getActivity(), mList, card);

        // Installs a fresh transition after the appendix is added, so the appendix is also added
        // without animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mList.setLayoutTransition(new LayoutTransition());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LayoutTransition t = mList.getLayoutTransition();
                t.enableTransitionType(LayoutTransition.CHANGING);
            }

        }
        if(card.hasImage()){
            image.loadImage(card.getImage().toString(), ODPApplication.getScreenWidth(), 0, errorImageListener);
        } else {
            // Without an image the margin view is shown in every host, unlike the load-failure
            // path, which shows it only in the pager.
            image.setVisibility(View.GONE);
            emptyViewMargin.setVisibility(View.VISIBLE);
        }

        // Scrolls to the top of the new card.
        mListScroller.scrollTo(0, 0);

        // Mark as viewed, but only if this card is not shown in pager (In pager pages are set as viewed on select)
        if (!(getParentFragment() != null && getParentFragment() instanceof CardsPagerFragment)) {
            card.setViewed(true);
            Util.sendPathBroadcast(card.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the content on every resume.
        update();
    }

    @Override
    protected ViewGroup getTextGroup() {
        // Not attached to mList; the list is passed only so the inflated group gets its layout
        // params.
        return (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_item, mList, false);
    }

    private ViewGroup getCommandGroupContainer(ViewGroup parent) {
        return (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.card_command_group_container, parent, false);
    }
}
