/*
 * Builds the view for a speech-recognition correction dialog from correction XML: the XML is
 * parsed into items, a layout is inflated, its cancel button and title are localized for a given
 * locale tag, and the theme's window background is applied. A ViewPager adapter turns enabled
 * items into buttons, placing alternatives and commands either together on one page or on two
 * separate pages. Page-indicator dots are created only when there are two pages, and they follow
 * page selection. Button clicks and dismissal report an item id, or an empty string, through the
 * parent controller's choose, so setParent must be called before the view can be clicked or
 * dismissed.
 */
package com.ixnotec.speechanywhere.internal.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixnotec.speechanywhere.internal.CorrectionXMLParser;
import com.ixnotec.speechanywhere.internal.Logger;
import com.ixnotec.speechanywhere.internal.SDKResources;
import com.ixnotec.speechanywhere.internal.core.VuiControllerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class CorrectionLayout {
    /**
     * Alternatives per column: the first five enabled alternatives fill the left column and later
     * ones go to the right column; more than five can also lead to a two-page layout.
     */
    private static final int CORRECTION_ALTERNATIVES_COLUMN_MAX_ITEMS_COUNT = 5;
    /**
     * Left and right margin of each dot, in raw pixels as LayoutParams.setMargins takes them.
     */
    private static final int CORRECTION_LAYOUT_DOTS_MARGINS = 10;
    private Context _context;
    private String _guid;
    private String _xmlCorrectionData;
    private View _correctionLayoutView;
    private List<CorrectionXMLParser.CorrectionItem> _correctionItems;
    private CorrectionPagerAdapter _correctionPagerAdapter;
    private VuiControllerBase _parent;
    private List<ImageView> _dots;
    /**
     * When set to true, onDismiss does not report an empty choice to the parent.
     */
    private boolean _closedInternally = false;

    /**
     * Matched against ApplicationInfo.name; for these applications a drawable window background is
     * not copied onto the view, while a color background still is.
     */
    private static final List<String> BACKGROUND_EXCEPTION_APPS = Arrays.asList(
            "com.ixnotec.dragonanywhere.UnityApplication"
    );

    /**
     * Order matters here: setCorrectionData must run before the adapter is built, because the
     * adapter reads _correctionItems; addDots must run after it, because it uses the adapter's
     * page count.
     */
    public CorrectionLayout(Context context, String guid, String xmlCorrectionData, String localeTag) {
        Logger.t("CorrectionLayout", "ctor");

        _context = context;
        setCorrectionData(guid, xmlCorrectionData);

        // inflate correction layout
        LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the layout's root parameters only take effect once the caller
        // attaches the view.
        _correctionLayoutView = layoutInflater.inflate(SDKResources.getInstance(_context).layout.com_ixnotec_speechanywhere_correction_layout, null);

        // localize dlg strings
        Resources resources = getLocalizedResources(context, localeTag);
        // Only the strings come from the locale-specific resources; layouts, ids and drawables
        // still come from SDKResources and the given context.
        String cancelString = resources.getString(SDKResources.getInstance(_context).string.com_ixnotec_speechanywhere_correction_layout_cancel);
        String hintString = resources.getString(SDKResources.getInstance(_context).string.com_ixnotec_speechanywhere_correction_layout_hint);

        Button cancelButton = _correctionLayoutView.findViewById(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_correction_layout_done_button);
        TextView title = _correctionLayoutView.findViewById(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_correction_title);
        cancelButton.setText(cancelString);
        // The adapter built below may overwrite this title with the no-alternatives hint, which
        // works only because the adapter is created after this line.
        title.setText(hintString);

        // set background
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so typedValue holds the final value, either a color or a drawable
        // resource id.
        if (context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true)) {
            // handle case when windowBackground contains color instead of drawable
            if ((typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
                _correctionLayoutView.setBackgroundColor(typedValue.data);
            } else {
                Drawable background = context.getResources().getDrawable(typedValue.resourceId, context.getTheme());
                String applicationName = context.getApplicationInfo().name;
                // A null drawable is skipped, which leaves the layout's own background in place.
                if (background != null && !BACKGROUND_EXCEPTION_APPS.contains(applicationName)) {
                    _correctionLayoutView.setBackground(background);
                }
            }
        }

        // prepare view pager
        ViewPager viewPager = _correctionLayoutView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_pager);
        // The adapter receives the localized resources so that it can show the no-alternatives
        // hint in the chosen language.
        _correctionPagerAdapter = new CorrectionPagerAdapter(_context, _correctionItems, resources);
        viewPager.setAdapter(_correctionPagerAdapter);

        // create dots
        addDots();

        // handle change events
        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Highlights the dot for the newly shown page; this has no effect when there is
                // only one page.
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        };

        viewPager.addOnPageChangeListener(listener);

        // force to refresh dots during adapter changes
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                listener.onPageSelected(viewPager.getCurrentItem());
            }
        });

    }
    /**
     * Copies the context's configuration, replaces only the locale and returns that context's
     * resources; the given context's own configuration is left unchanged.
     */
    private Resources getLocalizedResources(Context context, String localeTag) {
        Locale desiredLocale = stringToLocale(localeTag);
        Configuration conf = context.getResources().getConfiguration();
        Configuration newConf = new Configuration(conf);
        newConf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(newConf);
        return localizedContext.getResources();
    }

    /**
     * Splits the tag on hyphens and takes at most two tokens: "en-US" gives language "en" and
     * country "US", "de" gives ("de", ""), and any third token is ignored.
     */
    private Locale stringToLocale(String sourceString) {
        StringTokenizer tokenizer = new StringTokenizer(sourceString, "-");

        String language = "";
        String country = "";
        if (tokenizer.hasMoreTokens()) {
            language = (String)tokenizer.nextElement();
        }

        if (tokenizer.hasMoreTokens()) {
            country = (String)tokenizer.nextElement();
        }

        return new Locale(language, country);
    }

    /**
     * The guard matches addDots, because _dots only exists when there are two or more pages; every
     * dot gets the inactive drawable except the dot at position.
     */
    private void selectDot(int position) {
        if (_correctionPagerAdapter.getPageCount() > 1) {
            Resources res = _context.getResources();
            for (int i = 0; i < _correctionPagerAdapter.getPageCount(); i++) {
                Drawable drawable = res.getDrawable((i == position) ? SDKResources.getInstance(_context).drawable.com_ixnotec_speechanywhere_correction_layout_active_dot : SDKResources.getInstance(_context).drawable.com_ixnotec_speechanywhere_correction_layout_inactive_dot, _context.getTheme());
                _dots.get(i).setImageDrawable(drawable);
            }
        }
    }

    /**
     * With two pages, the indicator is made visible here and one dot per page is added; with one
     * page, the indicator keeps whatever visibility the layout gives it and _dots stays null.
     */
    private void addDots() {
        if (_correctionPagerAdapter.getPageCount() > 1) {
            _dots = new ArrayList<ImageView>();

            RelativeLayout viewPagerIndicator = _correctionLayoutView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_viewPagerIndicator);
            viewPagerIndicator.setVisibility(View.VISIBLE);
            LinearLayout viewPagerCountDots = _correctionLayoutView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_viewPagerCountDots);

            Resources res = _context.getResources();
            for (int i = 0; i < _correctionPagerAdapter.getPageCount(); i++) {
                final ImageView dot = new ImageView(_context);
                dot.setImageDrawable(res.getDrawable(SDKResources.getInstance(_context).drawable.com_ixnotec_speechanywhere_correction_layout_inactive_dot, _context.getTheme()));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                params.setMargins(CORRECTION_LAYOUT_DOTS_MARGINS, 0, CORRECTION_LAYOUT_DOTS_MARGINS, 0);
                viewPagerCountDots.addView(dot, params);
                _dots.add(dot);
            }
        }
    }

    public String getGuid() {
        return _guid;
    }

    public String getXmlCorrectionData() {
        return _xmlCorrectionData;
    }

    public View getView() {
        return _correctionLayoutView;
    }

    /**
     * An empty id tells the parent that no item was chosen; this is skipped when the close was
     * flagged as internal through setClosedInternally.
     */
    public void onDismiss() {
        if (!_closedInternally)
            _parent.choose("");
    }

    public void setParent(VuiControllerBase parent) {
        _parent = parent;
    }

    public void setClosedInternally(boolean closedInternally) {
        _closedInternally = closedInternally;
    }

    private void setCorrectionData(String guid, String xmlCorrectionData) {
        // Logs the whole correction XML along with the guid.
        Logger.t("CorrectionLayout", "setCorrectionData guid=" + guid + " xml=" + xmlCorrectionData);
        _guid = guid;
        _xmlCorrectionData = xmlCorrectionData;

        CorrectionXMLParser parser = new CorrectionXMLParser();
        // The parsed list is kept and handed to the adapter, which filters it by _enabled and
        // _type.
        _correctionItems = parser.parse(xmlCorrectionData);
    }

    /**
     * Builds its page views once, in its constructor, and hands the same instances to the
     * ViewPager on every instantiateItem.
     */
    private class CorrectionPagerAdapter extends PagerAdapter {

        /**
         * Not final because the constructor lowers it to 1 when one page is enough.
         */
        private int PAGE_COUNT = 2;
        /**
         * Fixed positions of the alternatives page and the commands page; in one-page mode only
         * position 0 is used.
         */
        private final int ALTERNATIVES_POSITION = 0;
        private final int COMMAND_POSITION = 1;

        private Context _context;
        private List<CorrectionXMLParser.CorrectionItem> _correctionItems;
        private Resources _localizedResources;
        private View _alternativesView;
        private View _commandView;

        public CorrectionPagerAdapter(Context context, List<CorrectionXMLParser.CorrectionItem> correctionItems, Resources localizedResources) {
            _context = context;
            _correctionItems = correctionItems;
            _localizedResources = localizedResources;

            int screenSize = context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            // One page when the screen is large or bigger, or in landscape, or when there are at
            // most five enabled alternatives. For example, a normal-size phone in portrait with 7
            // enabled alternatives gets 2 pages, and the same phone with 5 gets 1.
            if ((screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                    ((getAlternativesCount(correctionItems) <= CORRECTION_ALTERNATIVES_COLUMN_MAX_ITEMS_COUNT) ||
                            (_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))) {
                PAGE_COUNT = 1;
            }

            createViews();
        }

        /**
         * Counts only enabled items whose type is "alternative", ignoring case; an empty list
         * gives 0.
         */
        private int getAlternativesCount(List<CorrectionXMLParser.CorrectionItem> correctionItems) {
            int count = 0;
            if (correctionItems.size() > 0) {
                for (CorrectionXMLParser.CorrectionItem item : correctionItems) {
                    if (item._type.equalsIgnoreCase("alternative")) {
                        if (item._enabled) {
                            ++count;
                        }
                    }
                }
            }
            return count;
        }

        public int getPageCount() {
            return PAGE_COUNT;
        }

        private void createViews() {

            LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int alternativesCount = getAlternativesCount(_correctionItems);
            // alternatives view
            LinearLayout alternativesLeftLayout = null;
            LinearLayout alternativesRightLayout = null;
            View alternativesWrapperLayout = null;
            LinearLayout commandLayout = null;

            // With two pages, alternatives and commands get separate layouts. Otherwise one
            // combined layout is assigned to both fields, so page 0 shows everything.
            if (PAGE_COUNT > 1) {
                _alternativesView = layoutInflater.inflate(SDKResources.getInstance(_context).layout.com_ixnotec_speechanywhere_correction_alternatives_layout, null);
                _commandView = layoutInflater.inflate(SDKResources.getInstance(_context).layout.com_ixnotec_speechanywhere_correction_command_layout, null);
            } else {
                // alternatives and commands in one layout
                _alternativesView = _commandView = layoutInflater.inflate(SDKResources.getInstance(_context).layout.com_ixnotec_speechanywhere_correction_alternatives_with_command_layout, null);

                alternativesWrapperLayout = _alternativesView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_alternatives_layout_wrapper);

                // commands layout
                View separator = _commandView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_separator);
                // The separator is shown only when there are alternatives above the commands.
                if (alternativesCount > 0) {
                    separator.setVisibility(View.VISIBLE);
                }
                commandLayout = _commandView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_commands);

                // adjust margines for non default sized commands
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commandLayout.getLayoutParams();
                // Both calls set the start and left margin to 24 raw pixels; setMargins keeps the
                // existing top, right and bottom margins.
                layoutParams.setMarginStart(24);
                layoutParams.setMargins(24, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                commandLayout.setLayoutParams(layoutParams);
            }

            alternativesLeftLayout = _alternativesView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_alternatives_left);
            alternativesRightLayout = _alternativesView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_alternatives_right);
            // In two-page mode the command column is looked up in the separate command view.
            if (commandLayout == null) {
                commandLayout = _commandView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_layout_commands);
            }

            // Without alternatives, the empty wrapper gets weight 0 in one-page mode, the left
            // column is hidden, and the dialog title is replaced with the no-alternatives hint.
            if (alternativesCount == 0) {
                if (alternativesWrapperLayout != null) {
                    // don't waste extra space
                    LinearLayout.LayoutParams alternativesWrapperLayoutParams = (LinearLayout.LayoutParams) alternativesWrapperLayout.getLayoutParams();
                    alternativesWrapperLayoutParams.weight = 0;
                    alternativesWrapperLayout.setLayoutParams(alternativesWrapperLayoutParams);
                }
                alternativesLeftLayout.setVisibility(View.GONE);
                TextView correctionLayoutTitle = _correctionLayoutView.findViewById(SDKResources.getInstance(_context).id.com_ixnotec_speechanywhere_correction_title);
                correctionLayoutTitle.setText(_localizedResources.getString(SDKResources.getInstance(_context).string.com_ixnotec_speechanywhere_correction_layout_hint_no_alternatives));
            }

            // Numbers the alternatives from 1 in item order; for example, 7 enabled alternatives
            // put "1." to "5." on the left and "6." and "7." on the right.
            int count = 0;
            for (CorrectionXMLParser.CorrectionItem item : _correctionItems) {
                if (item._enabled) {
                    if (item._type.equalsIgnoreCase("alternative")) {
                        if (count < CORRECTION_ALTERNATIVES_COLUMN_MAX_ITEMS_COUNT) {
                            addAlternativeItem(item, layoutInflater, alternativesLeftLayout, ++count);
                        } else {
                            // The weight is set to 2 on each overflow item; repeating the same
                            // value has no further effect.
                            if (alternativesWrapperLayout != null) {
                                // toggle alternatives layout weight for two columns to have equal width
                                LinearLayout.LayoutParams alternativesWrapperLayoutParams = (LinearLayout.LayoutParams) alternativesWrapperLayout.getLayoutParams();
                                alternativesWrapperLayoutParams.weight = 2;
                                alternativesWrapperLayout.setLayoutParams(alternativesWrapperLayoutParams);
                            }
                            alternativesRightLayout.setVisibility(View.VISIBLE);
                            addAlternativeItem(item, layoutInflater, alternativesRightLayout, ++count);
                        }
                    } else if (item._type.equalsIgnoreCase("command")) {
                        addCommandItem(item, layoutInflater, commandLayout);
                    }
                }
            }
        }


        /**
         * The label is "N. text", and the tag holds the item id. The click reads the outer class's
         * _parent at click time, so setParent may be called after construction.
         */
        private void addAlternativeItem(CorrectionXMLParser.CorrectionItem item, LayoutInflater layoutInflater, ViewGroup parent, int count) {
            Logger.t("CorrectionLayout", "addAlternativeItem " + item._text);
            Button button = (Button) layoutInflater.inflate(SDKResources.getInstance(_context).layout.com_ixnotec_speechanywhere_correction_layout_item, null);
            // String.format uses the default locale, so the digits follow that locale rather than
            // the localeTag.
            button.setText(String.format("%d. %s", count, item._text));
            button.setTag(item._id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _parent.choose((String) view.getTag());
                }
            });

            parent.addView(button);
        }

        /**
         * The first written form becomes the label, so a command item needs at least one written
         * form.
         */
        private void addCommandItem(CorrectionXMLParser.CorrectionItem item, LayoutInflater layoutInflater, ViewGroup parent) {
            Logger.t("CorrectionLayout", "addCommandItem " + item._id);
            Button button = (Button) layoutInflater.inflate(SDKResources.getInstance(_context).layout.com_ixnotec_speechanywhere_correction_layout_item, null);
            // The item id, not the label, is what gets passed to choose on click.
            button.setText(item._writtenForms.get(0));
            button.setTag(item._id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _parent.choose((String) view.getTag());
                }
            });

            parent.addView(button);
        }

        /**
         * Returns the prebuilt view for the position instead of inflating a new one; with one
         * page, getCount is 1, so only position 0 is requested.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            View view = null;
            switch (position) {
                case ALTERNATIVES_POSITION:
                    view = _alternativesView;
                    break;
                case COMMAND_POSITION:
                    view = _commandView;
                    break;
            }

            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only from the pager; the adapter's fields keep it, so a later
            // instantiateItem re-adds the same instance.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }
    }
}
