/*
 * Shows six preset donation amounts, an other-amount option and optional HTML donation text.
 * onDataLoaded looks up the rows and labels each one with the currency symbol and its amount. Each
 * row gets its amount string as a tag and shares one DonateClickListener. A tap puts the amount in
 * place of the AMTTOPAY placeholder in siteData.donateUrl, and the page opens only if
 * activity.checkInternet allows. The other-amount row instead opens a dialog whose typed text is
 * put into the URL the same way.
 */
package com.lorlazo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rustybrick.app.managed.ManagedFragment;
import com.rustybrick.util.IntentUtils;
import com.lorlazo.app2935.R;

public class DonateFragment extends BaseFragment {

    /**
     * The first child of each amount layout is its label TextView, and the layout's tag holds the
     * amount string that the click listener reads.
     */
    private LinearLayout amount18Layout;
    private LinearLayout amount36Layout;
    private LinearLayout amount50Layout;
    private LinearLayout amount100Layout;
    private LinearLayout amount180Layout;
    private LinearLayout amount360Layout;
    private LinearLayout otherAmountLayout;
    /**
     * Bound to the tvSponsor id; it shows the donation text.
     */
    private TextView donateTextView;

    private void initViews()
    {
        donateTextView = (TextView) findView(R.id.tvSponsor);

        amount18Layout = (LinearLayout) findView(R.id.layout18);
        amount36Layout = (LinearLayout) findView(R.id.layout36);
        amount50Layout = (LinearLayout) findView(R.id.layout50);
        amount100Layout = (LinearLayout) findView(R.id.layout100);
        amount180Layout = (LinearLayout) findView(R.id.layout180);
        amount360Layout = (LinearLayout) findView(R.id.layout360);

        otherAmountLayout = (LinearLayout) findView(R.id.layoutOtherAmount);
    }


    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.donate);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donate, container, false);
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState, ManagedFragment.ViewState viewState) {
        super.onDataLoaded(savedInstanceState, viewState);

        // Unlike the other screens, this setup runs on every onDataLoaded, whether or not the
        // state was restored, so labels and listeners are set again each time.
        initViews();

        DonateClickListener clickListener = new DonateClickListener();
        amount18Layout.setOnClickListener(clickListener);
        amount36Layout.setOnClickListener(clickListener);
        amount50Layout.setOnClickListener(clickListener);
        amount100Layout.setOnClickListener(clickListener);
        amount180Layout.setOnClickListener(clickListener);
        amount360Layout.setOnClickListener(clickListener);
        otherAmountLayout.setOnClickListener(clickListener);

        // The order of vals matches the six layouts. Example: currency symbol "$" gives the label
        // "$18" and the tag "18" for the first row.
        String[] vals = new String[] {"18", "36", "50", "100", "180", "360"};
        ((TextView) amount18Layout.getChildAt(0)).setText(activity.siteData.info.currencySymbol + vals[0]);
        // The tag, not the label, is what goes into the donate URL, so the currency symbol never
        // reaches it.
        amount18Layout.setTag(vals[0]);

        ((TextView) amount36Layout.getChildAt(0)).setText(activity.siteData.info.currencySymbol + vals[1]);
        amount36Layout.setTag(vals[1]);

        ((TextView) amount50Layout.getChildAt(0)).setText(activity.siteData.info.currencySymbol + vals[2]);
        amount50Layout.setTag(vals[2]);

        ((TextView) amount100Layout.getChildAt(0)).setText(activity.siteData.info.currencySymbol + vals[3]);
        amount100Layout.setTag(vals[3]);

        ((TextView) amount180Layout.getChildAt(0)).setText(activity.siteData.info.currencySymbol + vals[4]);
        amount180Layout.setTag(vals[4]);

        ((TextView) amount360Layout.getChildAt(0)).setText(activity.siteData.info.currencySymbol + vals[5]);
        amount360Layout.setTag(vals[5]);

        // If there is no donation text, the view keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(activity.siteData.info.donateText)) {
            String html = String.format("<div style=\"font-family:Helvetica;color:white\">%s</div>", activity.siteData.info.donateText);
            Spanned spanned = Html.fromHtml(html);
            SpannableString text = new SpannableString(spanned);
            // Linkify also converts plain URLs, phone numbers and emails that are not marked up as
            // links. It drops the existing link spans, so the HTML's own links are put back after.
            Linkify.addLinks(text, Linkify.ALL);
            // The offsets from spanned fit text because text was built from spanned and has the
            // same characters.
            for (URLSpan link : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                text.setSpan(link, spanned.getSpanStart(link), spanned.getSpanEnd(link), spanned.getSpanFlags(link));
            }
            donateTextView.setText(text);
            // Without LinkMovementMethod the link spans would show but not respond to taps.
            donateTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private class DonateClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Only the other-amount row is named here. Every other view reaching this listener
            // falls to default and must carry a String tag.
            switch (view.getId()) {
                case R.id.layoutOtherAmount:
                    showOtherAmountDialog();
                    break;
                default:
                    // The donate URL holds the placeholder AMTTOPAY for the chosen amount
                    String amount = (String) view.getTag();
                    // String.replace swaps every occurrence. Example: a URL ending
                    // "amount=AMTTOPAY" with tag "36" becomes "amount=36".
                    String url = activity.siteData.donateUrl.replace("AMTTOPAY", amount);
                    // When checkInternet returns false, nothing is opened here.
                    if (activity.checkInternet()) {
                        IntentUtils.openUrl(activity, url);
                    }
                    break;
            }
        }

        /**
         * Builds a dialog from dialog_other_amount with an EditText for the amount, then shows the
         * soft keyboard on that field.
         */
        private void showOtherAmountDialog()
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(R.string.other_amount);

            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.dialog_other_amount, null, false);
            alert.setView(view);

            final EditText input = (EditText) view.findViewById(R.id.etAmt);

            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The typed text goes into the URL as it is. An empty field replaces AMTTOPAY
                    // with nothing.
                    String amount = input.getText().toString();
                    String url = activity.siteData.donateUrl.replace("AMTTOPAY", amount);
                    if (activity.checkInternet()) {
                        IntentUtils.openUrl(activity, url);
                    }
                }
            });

            // A null listener means Cancel only dismisses the dialog.
            alert.setNegativeButton(android.R.string.cancel, null);

            alert.create().show();

            // Posting defers the focus and keyboard request until after the dialog just shown has
            // had its turn on the message queue.
            input.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        input.requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public String getFragmentName() {
        // A fixed identifier for this screen.
        return "FragmentDonate";
    }
}
