/*
 * Builds the home screen. It has a header chosen by theme name, a date strip with the civil date,
 * the Hebrew date in two scripts, the weekly parsha and sponsor text, and a three-column grid of
 * navigation items from the app config. On a first load onDataLoaded runs initViews, then
 * setupHeader, then wires the footer, then setupGrid, and that order matters. setupHeader inflates
 * the header before its date views can be found and sets colorTheme and headerType, which
 * setupGrid and applyLightTheme then read. updateDates runs on every load and ends in
 * loadSponsorText, whose data callback refreshes the grid and sponsor text.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rustybrick.app.managed.ManagedFragment;
import com.rustybrick.jewishutil.JewishDate;
import com.rustybrick.jewishutil.Parsha;
import com.rustybrick.util.DateUtils;
import com.rustybrick.util.Utils;
import com.rustybrick.widget.AutoShrinkTextView;
import com.rustybrick.widget.RecyclerViewHolder;
import com.lorlazo.app.model.CongregationItem;
import com.lorlazo.app2935.R;

public class MainFragment extends BaseFragment {

    private ImageView headerImage;
    private ImageView logoImage;
    private ImageView poweredByImage;

    private LinearLayout datesLayout;
    private AutoShrinkTextView englishDateView;
    private AutoShrinkTextView hebrewDateEngView;
    private AutoShrinkTextView hebrewDateHebView;
    private AutoShrinkTextView parshaView;
    private AutoShrinkTextView parshaHebView;
    private TextView sponsorView;

    private FrameLayout headerFrame;
    private RecyclerView navGrid;
    private RelativeLayout rootLayout;

    private RelativeLayout footerLayout;
    private TextView shareText;

    /**
     * Set by applyLightTheme or applyNormalTheme, and read by setupGrid to pick the grid item
     * layouts, so a theme must be applied before the grid is built.
     */
    private ColorTheme colorTheme;
    /**
     * Set by inflateHeader and read by applyLightTheme to decide whether the English date gets the
     * footer color.
     */
    private HeaderType headerType;

    /**
     * Created in setupGrid and used by FooterSpanLookup and by the loadSponsorText callback.
     */
    private GridAdapter adapter;

    /**
     * Only views in fragment_main itself; the date views live in the header layout and are looked
     * up in initDateViews after that layout is inflated.
     */
    private void initViews()
    {
        rootLayout = (RelativeLayout) findView(R.id.layRoot);
        headerFrame = (FrameLayout) findView(R.id.frameHeader);
        navGrid = (RecyclerView) findView(R.id.navGrid);

        footerLayout = (RelativeLayout) findView(R.id.layFooter);
        shareText = (TextView) findView(R.id.tvShareAlt);
        poweredByImage = (ImageView) findView(R.id.ivPoweredByLorlaZo);
    }

    /**
     * Must run after inflateHeader has added the header to headerFrame. sponsorView is
     * null-checked wherever it is used.
     */
    private void initDateViews()
    {
        logoImage = (ImageView) findView(R.id.ivLogo);

        datesLayout = (LinearLayout) findView(R.id.layoutDatesBg);
        englishDateView = (AutoShrinkTextView) findView(R.id.tvEnglishDate);
        hebrewDateEngView = (AutoShrinkTextView) findView(R.id.tvHebrewDateEng);
        hebrewDateHebView = (AutoShrinkTextView) findView(R.id.tvHebrewDateHeb);
        parshaView = (AutoShrinkTextView) findView(R.id.tvParsha);
        parshaHebView = (AutoShrinkTextView) findView(R.id.tvParshaHeb);
        sponsorView = (TextView) findView(R.id.tvSponsor);
        headerImage = (ImageView) findView(R.id.ivHeader);
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState, ManagedFragment.ViewState viewState) {
        super.onDataLoaded(savedInstanceState, viewState);

        if (!viewState.restored) {
            initViews();

            setupHeader();

            // The footer rows share the activity's listener.
            MainActivity.FooterClickListener footerClickListener = activity.footerClickListener;
            poweredByImage.setOnClickListener(footerClickListener);
            shareText.setOnClickListener(footerClickListener);
            if (sponsorView != null) {
                sponsorView.setOnClickListener(footerClickListener);
                // The sponsor text is cleared until loadSponsorText fills it in.
                sponsorView.setText("");
            }

            setupGrid();
        }

        // Runs on restored states too, so the dates and sponsor text are refreshed each time.
        updateDates();
    }

    private void setupHeader()
    {
        // Only the theme name "light_imageHeader" selects the light header and theme; any other
        // name gets the default pair.
        String theme = MyApplication.getAppConfig(activity).theme.name;
        switch (theme)  {
            case "light_imageHeader":
                inflateHeader(HeaderType.LIGHT_IMAGE_HEADER);
                applyLightTheme();
                break;
            default:
                inflateHeader(HeaderType.DEFAULT);
                applyNormalTheme();
                break;

        }
    }

    private void inflateHeader(HeaderType headerType)
    {
        // Recorded before the theme is applied because applyLightTheme reads it.
        this.headerType = headerType;

        int layoutId;
        Integer headerImageResId = null;
        Integer logoImageResId = null;

        switch (headerType)
        {
            case LIGHT_IMAGE_HEADER:
                layoutId = R.layout.fragment_main_light_image_header;
                // Only the light header sets image ids; with the default header, headerImageResId
                // and logoImageResId stay null and the layout's own images are kept.
                headerImageResId = ImageResolver.getDrawableId(activity, MyApplication.getAppConfig(activity).theme.headerImage);
                logoImageResId = ImageResolver.getDrawableId(activity, MyApplication.getAppConfig(activity).theme.logoImage);
                break;
            default:
                layoutId = R.layout.fragment_main_header_default;
                break;
        }

        // Attaches the header directly into headerFrame, and it must come before initDateViews so
        // those ids can be found.
        LayoutInflater.from(activity).inflate(layoutId, headerFrame, true);

        initDateViews();

        if (headerImageResId != null) {
            headerImage.setImageResource(headerImageResId);
        }

        if (logoImageResId != null) {
            logoImage.setImageResource(logoImageResId);
        }
    }

    private void applyLightTheme()
    {
        // Sets a light background, uses tighter grid padding on all four sides and records the
        // light color theme.
        rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_bg));

        int padding = activity.getResources().getDimensionPixelSize(R.dimen.gridPaddingTight);
        navGrid.setPadding(padding, padding, padding, padding);

        colorTheme = ColorTheme.LIGHT;

        // When the config gives no footer color, the footer and date strip keep their layout
        // colors.
        Integer footerColor = MyApplication.getAppConfig(activity).theme.getFooterColor();
        if (footerColor != null)
        {
            footerLayout.setBackgroundColor(footerColor);

            if (headerType == HeaderType.LIGHT_IMAGE_HEADER)
            {
                englishDateView.setBackgroundColor(footerColor);
            }
        }

        // Tints the powered-by image white.
        DrawableCompat.setTint(poweredByImage.getDrawable(), Color.WHITE);
    }

    private void applyNormalTheme()
    {
        colorTheme = ColorTheme.NORMAL;

        // Sets the date strip color from the config only when one is given.
        Integer datesColor = MyApplication.getAppConfig(activity).theme.getDatesColor();
        if (datesColor != null)
        {
            datesLayout.setBackgroundColor(datesColor);
        }
    }

    public enum ColorTheme {
        NORMAL,
        LIGHT
    }

    public enum HeaderType {
        DEFAULT,
        LIGHT_IMAGE_HEADER
    }

    private void setupGrid()
    {
        // The adapter takes colorTheme now and keeps it, so a later theme change would not affect
        // it.
        adapter = new GridAdapter(MyApplication.getAppConfig(activity).navItems, colorTheme);
        // The span count of 3 must match the 3 in FooterSpanLookup and numColumns in
        // getItemViewType.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new FooterSpanLookup());

        navGrid.setLayoutManager(layoutManager);
        navGrid.setNestedScrollingEnabled(false);
        navGrid.setHasFixedSize(true);

        layoutManager.setAutoMeasureEnabled(true);

        navGrid.setAdapter(adapter);
    }

    private void updateDates()
    {
        // The English date is formatted from dateConverter's calendar, and both Hebrew-date texts
        // come from the same object.
        JewishDate dateConverter = new JewishDate();

        englishDateView.setText(DateUtils.englishDateFormat.format(dateConverter.calendar.getTime()));
        hebrewDateEngView.setText(dateConverter.getHebrewDateEnglish());
        hebrewDateHebView.setText(dateConverter.getHebrewDateHebrew());

        Parsha parshaHelper = new Parsha();
        // The Israel setting is applied after the date texts and before parshaHelper.setDate reads
        // dateConverter.
        dateConverter.setInIsrael(MyApplication.getAppConfig(activity).settings.inIsrael);

        parshaHelper.setDate(dateConverter);
        parshaView.setText(parshaHelper.getName());
        parshaHebView.setText(parshaHelper.getHebrewName());

        loadSponsorText();
    }

    /**
     * A full-column item takes all 3 spans and a normal item takes 1. The -1 fallback is not
     * reached, since getItemViewType returns only these two types.
     */
    public class FooterSpanLookup extends GridLayoutManager.SpanSizeLookup{

        @Override
        public int getSpanSize(int position) {
            int type = adapter.getItemViewType(position);
            switch (type) {
                case GridAdapter.ITEM_VIEW_TYPE_FULL_COLUMN:
                    return 3;
                case GridAdapter.ITEM_VIEW_TYPE_ITEM:
                    return 1;
            }
            return -1;
        }

    }

    /**
     * The loading indicator is shown only when site data has not loaded yet. The callback handed
     * to initData always hides it.
     */
    private void loadSponsorText()
    {
        if (activity.siteData == null)
        {
            activity.showLoading();
        }

        activity.initData(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                // Rebinding the grid lets the donate overlay show the currency symbol once
                // siteData exists.
                adapter.notifyDataSetChanged();
                if (sponsorView != null) {
                    String sponsorMessage = activity.siteData.info.sponsorMessage;
                    if (!TextUtils.isEmpty(sponsorMessage)) {
                        // A literal backslash-n in the message becomes a real line break, so
                        // "Thanks\nAll" shows on two lines.
                        sponsorView.setText(sponsorMessage.replace("\\n", System.getProperty("line.separator")));
                    } else {
                        // With no message, the name is formatted into the sponsored_by_ string;
                        // with neither, the text is cleared.
                        String sponsorName = activity.siteData.info.sponsorName;
                        if (TextUtils.isEmpty(sponsorName)) {
                            sponsorView.setText("");
                        } else {
                            sponsorView.setText(String.format(activity.getString(R.string.sponsored_by_), sponsorName));
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getFragmentName() {
        return "FragmentMain";
    }

    @Override
    public String getTitle(Context context) {
        // A fixed title string.
        return "Example Synagogue";
    }

    /**
     * Layouts are chosen once in the constructor from the color theme. Each item is bound by its
     * index in the config array.
     */
    public class GridAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final int itemLayoutRes;
        private final int fullSpanLayoutRes;

        private final CongregationItem[] items;

        GridAdapter(CongregationItem[] items, ColorTheme colorTheme)
        {
            this.items = items;

            switch (colorTheme) {
                case LIGHT:
                    itemLayoutRes = R.layout.item_grid_light;
                    fullSpanLayoutRes = R.layout.item_grid_full_span_light_footer;
                    break;
                default:
                    itemLayoutRes = R.layout.item_grid;
                    fullSpanLayoutRes = R.layout.item_grid_full_span;
                    break;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            
            View view;
            
            switch (viewType)
            {
                case ITEM_VIEW_TYPE_FULL_COLUMN:
                    view = LayoutInflater.from(parent.getContext()).inflate(fullSpanLayoutRes, parent, false);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
                    break;
            }
            
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(items[position]);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        /**
         * The values this adapter returns from getItemViewType, and the values FooterSpanLookup
         * switches on.
         */
        public static final int ITEM_VIEW_TYPE_FULL_COLUMN = 1;
        public static final int ITEM_VIEW_TYPE_ITEM = 0;

        @Override
        public int getItemViewType(int position)
        {
            // A single item left over in the last row spans the full width
            int numColumns = 3;
            // Example: 7 items gives 7 % 3 == 1, so position 6 spans the full width and the rows
            // are 3, 3, 1. With 8 items the remainder is 2 and the last two stay normal. A single
            // item also spans the full width.
            if (items.length % numColumns == 1 && position == items.length - 1) {
                return ITEM_VIEW_TYPE_FULL_COLUMN;
            }
            return ITEM_VIEW_TYPE_ITEM;
        }

    }


    /**
     * Keeps the last bound item's url and external flag and passes them to activity.handleUrl when
     * tapped.
     */
    public class ItemViewHolder extends RecyclerViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            activity.handleUrl(actionUrl, isExternal);
        }

        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView labelText;
        private TextView overlayText;

        private String actionUrl;
        private boolean isExternal;

        private void bindViews()
        {
            itemLayout = (LinearLayout) findItemView(R.id.layoutItem);
            iconView = (ImageView) findItemView(R.id.ivItem);
            overlayText = (TextView) findItemView(R.id.tvItemOverlay);
            labelText = (TextView) findItemView(R.id.tvItem);
        }

        ItemViewHolder(View itemView) {
            super(itemView);

            bindViews();

            // The click target is the item layout, not the whole item view.
            itemLayout.setOnClickListener(this);
        }

        void bind(CongregationItem item)
        {
            // The resolved icon id is also compared with the donate drawable below to decide
            // whether the overlay shows.
            int icon = item.getIconResId(iconView.getContext());
            iconView.setImageResource(icon);
            labelText.setText(item.title);
            actionUrl = item.url;
            isExternal = Utils.toBoolean(item.external);

            // Not every item layout has an overlay. It shows the currency symbol only on the
            // donate item and only after siteData has loaded, and loadSponsorText rebinds the grid
            // once it has.
            if (overlayText != null) {
                if (icon == R.drawable.donate && activity.siteData != null) {
                    overlayText.setVisibility(View.VISIBLE);
                    overlayText.setText(activity.siteData.info.currencySymbol);
                } else {
                    overlayText.setVisibility(View.GONE);
                }
            }
        }

    }

}
