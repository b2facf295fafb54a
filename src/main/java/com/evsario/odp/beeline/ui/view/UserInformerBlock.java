/*
 * Builds the card that shows either a prompt leading to the cabinet screen or, when a login and
 * password are stored, the subscriber's name, number, tariff, core balance and a horizontal strip
 * of extra balances and accumulators. getView must be called before refreshState, because getView
 * inflates the layout and caches the child views that refreshState fills. refreshState either
 * starts a reload through UserAccount, whose result comes back through authorizeListener and calls
 * refreshState again, or renders the cached SubscriberData. The core balance font is fitted in a
 * one-shot pre-draw pass once widths are measured, and BalanceAdapter binds BalanceWrapper items
 * built from balances and accumulators.
 */
package com.evsario.odp.beeline.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.ui.fragment.SmoothImageView;
import com.evsario.odp.beeline.ui.listener.BalanceCoreLowListener;
import com.evsario.odp.beeline.ui.listener.BalanceToCardListener;
import com.evsario.odp.cabinet.Accumulator;
import com.evsario.odp.cabinet.Balance;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.odp.cabinet.UserInfo;
import com.evsario.utils.IconLoader;
import com.evsario.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import tj.beeline.odp.R;

/**
 * Showing block user information.
 */
public class UserInformerBlock extends AbsCardBlock {

    /**
     * Share of the authorized view's measured width the core balance column may take; for an 800
     * px wide view this gives 320 px.
     */
    private static final double BALANCE_CORE_WEIGHT = 0.4;
    /**
     * Upper and lower bounds, in sp, tried by the font fitting loop in refreshState.
     */
    private static final int MAX_FONT_BALANCE_CORE = 32;
    private static final int MIN_FONT_BALANCE_CORE = 18;

    /**
     * Passed to reloadSubscribeData. On success it re-runs refreshState to render whatever the
     * account now holds; on error it shows the unauthorized view but leaves its text as it was.
     */
    private final UserAccount.AuthorizeListener authorizeListener = new UserAccount.AuthorizeListener() {

        @Override
        public void onComplete(String result) {
            refreshState();
        }

        @Override
        public void onError(String error, int responseCode) {
            unAuthorizedView.setVisibility(View.VISIBLE);
            authorizedView.setVisibility(View.GONE);
        }

    };

    private View unAuthorizedView;
    private View authorizedView;
    private View userCoreLeft;
    private View userCoreRight;
    private TextView txBalanceCount;
    private TextView txBalanceCurency;
    private TextView txPhoneNumber;
    private TextView txTarif;
    private TextView txUserName;
    private View balancesExtended;
    private ImageView prev;
    private ImageView next;
    private View paddingPrev;
    private View paddingNext;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int lastVisibleItemPosition;
    TextView txUnAuthorized;

    /**
     * Created once per block and used both to read the cached subscriber data and to reload it.
     */
    private UserAccount userAccount;

    /**
     * Color for text view when balance core is low
     */
    public static final int COLOR_LOW = R.color.dima_red;

    /**
     * Initialization context.
     *
     * @param context - Application context
     */
    public UserInformerBlock(Context context) {
        // Kept in the inherited field; it is used later for inflation, the layout manager and
        // converting sp to pixels.
        this.context = context;
        userAccount = UserAccount.newInstance(context);
    }

    protected int getLayoutId() {
        return R.layout.user_infomer;
    }

    /**
     * The Intent to start travels in the clicked view's tag, so only views that got a tag in
     * getView open anything, and only when the view's context is ODPMainScreen.
     */
    protected final View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getContext() instanceof ODPMainScreen
                    && v.getTag() != null) {
                ODPMainScreen odpMainScreen = (ODPMainScreen) v.getContext();
                odpMainScreen.startActivity((Intent) v.getTag());
            }
        }
    };

    public View getView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the caller must attach the returned view to a parent
        // itself.
        ViewGroup informerView = (ViewGroup) inflater.inflate(getLayoutId(), null);

        // Both the unauthorized content and the left core area carry this intent, so tapping
        // either opens the cabinet screen.
        Intent cabineintent = new Intent(context, ODPMainScreen.class);
        cabineintent.setAction("com.evsario.odp.intent.SHOW_CABINET");

        unAuthorizedView = informerView.findViewById(R.id.un_authorized_state_content);
        unAuthorizedView.setTag(cabineintent);
        unAuthorizedView.setOnClickListener(clickListener);

        // Set type face for title
        txUnAuthorized = (TextView) informerView.findViewById(R.id.un_authorized_state_text_info);
        txUnAuthorized.setTypeface(ODPApplication.normalTypeface);

        authorizedView = informerView.findViewById(R.id.authorized_state_content);

        userCoreLeft = informerView.findViewById(R.id.authorized_state_user_core_left);
        userCoreLeft.setTag(cabineintent);
        userCoreLeft.setOnClickListener(clickListener);

        userCoreRight = informerView.findViewById(R.id.authorized_state_user_core_right);
        txUserName = (TextView) informerView.findViewById(R.id.authorized_state_text_name);
        txPhoneNumber = (TextView) informerView.findViewById(R.id.authorized_state_text_ctn);
        txTarif = (TextView) informerView.findViewById(R.id.authorized_state_text_tarif);
        txBalanceCount = (TextView) informerView.findViewById(R.id.authorized_state_text_balance_count);
        txBalanceCurency = (TextView) informerView.findViewById(R.id.authorized_state_text_balance_currency);
        TextView txMyBalancesTitle = (TextView) informerView.findViewById(R.id.authorized_state_text_title_balances);

        // Set type face for some user information
        txUserName.setTypeface(ODPApplication.boldTypeface);
        txPhoneNumber.setTypeface(ODPApplication.normalTypeface);
        txTarif.setTypeface(ODPApplication.normalTypeface);
        txBalanceCount.setTypeface(ODPApplication.boldTypeface);
        txBalanceCurency.setTypeface(ODPApplication.normalTypeface);
        txMyBalancesTitle.setTypeface(ODPApplication.boldTypeface);

        balancesExtended = informerView.findViewById(R.id.authorized_state_balance_extended);
        // These four views are looked up inside authorizedView, so they belong to the authorized
        // layout only.
        prev = (ImageView) authorizedView.findViewById(R.id.img_prev);
        next = (ImageView) authorizedView.findViewById(R.id.img_next);
        paddingNext = authorizedView.findViewById(R.id.padding_next);
        paddingPrev = authorizedView.findViewById(R.id.padding_prev);

        return informerView;
    }

    /**
     * Chooses one of four outcomes: no credentials or no network show the unauthorized view with a
     * message, an expired session starts an asynchronous reload and renders nothing yet, and a
     * valid session with data fills the authorized view.
     */
    public void refreshState() {

        if (!TextUtils.isEmpty(UserAccount.getLogin())
                && !TextUtils.isEmpty(UserAccount.getPassword())) {

            // check about network availability
            if (!ODPApplication.isNetworkAvaiable()) {
                unAuthorizedView.setVisibility(View.VISIBLE);
                authorizedView.setVisibility(View.GONE);

                txUnAuthorized.setText(Util.getString(R.string.network_not_available));

                return;
            }

            // With an invalid session nothing is changed here; the views are updated later when
            // authorizeListener fires.
            if (!UserAccount.isSessionValid()) {
                // QUERY FOR GET USER DATA
                HashMap<String, String> args = UserAccount.buildParams(UserAccount.getLogin(),
                        UserAccount.getPassword());

                userAccount.reloadSubscribeData(args, authorizeListener);
            } else {
                SubscriberData userData = userAccount.getSubscriberData();
                // If no subscriber data is cached, all views keep their current state.
                if (userData != null) {
                    final UserInfo userInfo = new UserInfo(userData);

                    int colorId = R.color.new_tj_orange_text;
                    View plusBalance = authorizedView.findViewById(R.id.authorized_state_plus_balance_core);

                    // color for Balance if it is low
                    if (userInfo.getBalanceCoreIsLow()) {
                        colorId = COLOR_LOW;
                        // The listener is set when the balance is low and cleared otherwise, so a
                        // later refresh does not leave a stale click action on the right core
                        // area.
                        userCoreRight.setOnClickListener(new BalanceCoreLowListener());
                        plusBalance.setVisibility(View.VISIBLE);
                    } else {
                        userCoreRight.setOnClickListener(null);
                        plusBalance.setVisibility(View.GONE);
                    }

                    unAuthorizedView.setVisibility(View.GONE);
                    authorizedView.setVisibility(View.VISIBLE);

                    txUserName.setText(userInfo.getName());
                    txPhoneNumber.setText(userInfo.getPhoneNumber());

                    txTarif.setText(userInfo.getCurrentTarif());
                    // The balance is split at its first space, e.g. "12.50 units" gives spaceIndex
                    // 5, core "12.50" and currency " units" with the leading space kept; "12.50"
                    // alone gives an empty currency.
                    final String balance = userInfo.getBalanceCore().trim();
                    // a balance without a currency part has no space
                    int spaceIndex = balance.indexOf(" ");
                    final String balanceCore = spaceIndex >= 0 ? balance.substring(0, spaceIndex) : balance;
                    final String balanceCurren = spaceIndex >= 0 ? balance.substring(spaceIndex) : "";

                    // Widths are not known until layout, so the font fitting is deferred to the
                    // next pre-draw of the authorized view.
                    ViewTreeObserver bor = authorizedView.getViewTreeObserver();
                    bor.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            // Removed at once so the pass runs a single time; each refresh
                            // registers a fresh listener.
                            authorizedView.getViewTreeObserver().removeOnPreDrawListener(this);

                            int maxWidth = authorizedView.getMeasuredWidth();

                            int maxCoreContainerWidth = (int) (maxWidth * BALANCE_CORE_WEIGHT);
                            // This runs after the currency text and visibility below were set, so
                            // the measured width reflects the current currency.
                            int maxCurrencyContainerWidth = txBalanceCurency.getMeasuredWidth();

                            //if "плюс" is visible core width will be less.
                            int leftLogoRightWidth;

                            if (userInfo.getBalanceCoreIsLow()) {
                                // When the balance is low, 20 dp is taken from the core column for
                                // the plus mark shown next to it.
                                leftLogoRightWidth = ODPApplication.convertDipToPixels(20);
                                maxCoreContainerWidth = maxCoreContainerWidth - leftLogoRightWidth;
                            }

                            // biggest font size that still fits, capped at the maximum
                            int fontSize;
                            // Grows the size until the text no longer fits, then steps back one.
                            // With 18 to 25 sp fitting and 26 sp too wide, the loop breaks at 26
                            // and 25 is used; if even 18 sp overflows it breaks at 18 and the
                            // floor keeps 18; if every size fits the loop ends at 33 and 32 is
                            // used.
                            for (fontSize = MIN_FONT_BALANCE_CORE; fontSize <= MAX_FONT_BALANCE_CORE; fontSize++) {
                                int textWidth = getTextWidth(balanceCore, fontSize);
                                if(textWidth > maxCoreContainerWidth){
                                    break;
                                }
                            }
                            fontSize = Math.max(fontSize - 1, MIN_FONT_BALANCE_CORE);

                            int coreWidth = getTextWidth(balanceCore, fontSize);

                            // The column shrinks to the text's actual width but never below the
                            // currency text's width, then 12 dp of padding is added.
                            if(coreWidth < maxCoreContainerWidth){
                                maxCoreContainerWidth = coreWidth;
                            }
                            if(maxCoreContainerWidth < maxCurrencyContainerWidth){
                                maxCoreContainerWidth = maxCurrencyContainerWidth;
                            }

                            // LinearLayout params replace the right core area's own, so its parent
                            // is expected to be a LinearLayout.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(maxCoreContainerWidth+ODPApplication.convertDipToPixels(12),LinearLayout.LayoutParams.WRAP_CONTENT);
                            userCoreRight.setLayoutParams(lp);

                            txBalanceCount.setTextSize(fontSize);
                            // Size and text are applied inside the pre-draw pass, so the text is
                            // set only once the width has been computed.
                            txBalanceCount.setText(balanceCore);

                            return true;
                        }
                    });

                    txBalanceCount.setTextColor(Util.getColor(colorId));

                    if (!TextUtils.isEmpty(balanceCurren)) {
                        txBalanceCurency.setText(balanceCurren);
                        txBalanceCurency.setVisibility(View.VISIBLE);
                    } else {
                        txBalanceCurency.setText("");
                        txBalanceCurency.setVisibility(View.GONE);
                    }

                    int color = ContextCompat.getColor(ODPApplication.getInstance(), colorId);
                    txBalanceCount.setTextColor(color);

                    // Collect balances
                    final ArrayList<BalanceWrapper> balances = new ArrayList<BalanceWrapper>();
                    for (Balance b : userInfo.getBalances()) {
                        balances.add(new BalanceWrapper(b.getTitle(), b.getValue(), b.getIcon(), b.isLow(), b));
                    }

                    for (Accumulator ac : userInfo.getAccumulators()) {
                        balances.add(new BalanceWrapper(ac.getTitle(), ac.getValue(), ac.getIcon(), false));
                    }

                    // An empty list hides the whole extended strip and skips the adapter setup.
                    if (balances.size() == 0) {
                        balancesExtended.setVisibility(View.GONE);
                    } else {
                        balancesExtended.setVisibility(View.VISIBLE);


                        // A new layout manager and adapter are created on every refresh, so the
                        // strip is rebuilt from the current data each time.
                        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView = (RecyclerView) authorizedView.findViewById(R.id.authorized_state_text_balance_extended);
                        recyclerView.setLayoutManager(layoutManager);

                        // With at least one item both arrows are shown and the padding spacers
                        // that stand in for them are hidden.
                        prev.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        paddingNext.setVisibility(View.GONE);
                        paddingPrev.setVisibility(View.GONE);

                        prev.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Scrolls to the item just before the first visible one; at the
                                // start, with item 0 visible, it scrolls to 0 again.
                                int pos = layoutManager.findFirstVisibleItemPosition() - 1;

                                if (pos >= 0) {
                                    recyclerView.smoothScrollToPosition(pos);
                                } else {
                                    int findFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                    if (findFirstVisibleItem == 0) {
                                        recyclerView.smoothScrollToPosition(0);
                                    }

                                }
                            }
                        });

                        next.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Scrolls to the item just after the last visible one; when the
                                // last item is already visible it scrolls to that last item again.
                                int pos = layoutManager.findLastVisibleItemPosition() + 1;

                                if (pos <= balances.size() - 1) {
                                    recyclerView.smoothScrollToPosition(pos);
                                } else {
                                    int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                                    if (findLastVisibleItemPosition == balances.size() - 1) {
                                        recyclerView.smoothScrollToPosition(balances.size() - 1);
                                    }

                                }
                            }
                        });

                        recyclerView.setAdapter(new BalanceAdapter(balances));
                        // Each refresh starts the strip from its first item.
                        recyclerView.scrollToPosition(0);
                    }
                }
            }

        } else {
            unAuthorizedView.setVisibility(View.VISIBLE);
            authorizedView.setVisibility(View.GONE);

            txUnAuthorized.setText(Util.getString(R.string.inform_block_unauth_info));
        }
    }


    /**
     * Converts sp to pixels with the display metrics, so the width matches a TextView whose size
     * was set in sp; the fraction is dropped by the int cast.
     */
    protected int getTextWidth(String text, int sp) {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
        float width = paint.measureText(text);

        return (int) width;
    }

    /**
     * Always reports a valid state.
     */
    public boolean isValidState() {
        return true;
    }


    /**
     * Flattened view of a Balance or an Accumulator for the adapter; the four-argument constructor
     * leaves balance null, which is the case for accumulators.
     */
    private class BalanceWrapper {

        private String title;
        private String value;
        private String icon;
        private boolean isLow;
        private Balance balance;

        public BalanceWrapper(String title, String value, String icon, boolean isLow) {
            this.title = title;
            this.value = value;
            this.icon = icon;
            this.isLow = isLow;
        }

        public BalanceWrapper(String title, String value, String icon, boolean isLow, Balance balance) {
            this.title = title;
            this.value = value;
            this.icon = icon;
            this.isLow = isLow;
            this.balance = balance;
        }

        public Balance getWrappedBalance() {
            return this.balance;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isLow() {
            return isLow;
        }
    }

    /**
     * Caches the item's child views; defaultValueColors is taken from the layout when the holder
     * is created, so a recycled item can drop the low colour.
     */
    private static class BalanceHolder extends RecyclerView.ViewHolder {

        protected SmoothImageView icon;
        protected TextView txBalanceTitle;
        protected TextView txBalanceValue;
        protected View plus;
        protected View parent;
        protected ColorStateList defaultValueColors;

        private BalanceHolder(View itemView) {
            super(itemView);
            icon = (SmoothImageView) itemView.findViewById(R.id.icon_balance);
            txBalanceTitle = (TextView) itemView.findViewById(R.id.balance_title);
            txBalanceValue = (TextView) itemView.findViewById(R.id.balance_value);
            plus = itemView.findViewById(R.id.balance_plus);
            parent = itemView.findViewById(R.id.balance_item);
            defaultValueColors = txBalanceValue.getTextColors();
        }
    }

    /**
     * Holds the same list the arrow listeners check, so their bounds match the item count.
     */
    private class BalanceAdapter extends RecyclerView.Adapter<BalanceHolder> {

        ArrayList<BalanceWrapper> balances;

        public BalanceAdapter(ArrayList<BalanceWrapper> balances) {
            this.balances = balances;
        }

        @Override
        public BalanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_infomer_balance, parent, false);
            return new BalanceHolder(itemView);

        }

        @Override
        public void onBindViewHolder(BalanceHolder holder, int position) {
            BalanceWrapper balance = balances.get(position);

            // set icon
            int iconType = 501;
            if (balance.isLow()) {
                iconType = 502;
            }
            int iconId = 0;
            // The icon string is parsed as an integer; an empty or null icon gives 0, and a
            // non-numeric one makes Integer.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(balance.getIcon())) {
                iconId = Integer.valueOf(balance.getIcon());
            }
            holder.icon.setImageDrawable(IconLoader.getIconByTypes(iconId, iconType, iconType));

            // set type face for title
            holder.txBalanceTitle.setTypeface(ODPApplication.normalTypeface);
            holder.txBalanceTitle.setText(balance.getTitle());
            holder.txBalanceValue.setTypeface(ODPApplication.boldTypeface);

            // set color if balance if low
            if (balance.isLow()) {
                holder.txBalanceValue.setTextColor(ContextCompat
                        .getColor(ODPApplication.getInstance(), COLOR_LOW));
            } else {
                holder.txBalanceValue.setTextColor(holder.defaultValueColors);
            }

            String value = balance.getValue();
            // Every space becomes a space plus line break, e.g. "150 MB" becomes "150 \nMB"; an
            // empty value leaves the view's text untouched.
            if (!TextUtils.isEmpty(value)) {
                value = value.trim().replace(" ", " \n");
                holder.txBalanceValue.setText(value);
            }

            // A null listener, which the code allows for, leaves the item unclickable and hides
            // its plus mark; this is the path taken for accumulators, whose wrapped balance is
            // null.
            BalanceToCardListener balceToCardListener = BalanceToCardListener.newInstance(balance.getWrappedBalance());
            if (balceToCardListener != null) {
                holder.parent.setOnClickListener(balceToCardListener);
                holder.plus.setVisibility(View.VISIBLE);
            } else {
                holder.parent.setOnClickListener(null);
                holder.plus.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return balances.size();
        }
    }
}
