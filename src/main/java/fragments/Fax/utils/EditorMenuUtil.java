/*
 * Builds the rows of buttons used as popup and bottom menus in the PDF editor. Each menu is a
 * LinearLayout, horizontal by default, with equally weighted buttons. Every button stores its
 * callback in its tag. One shared OnClickListener per menu type reads the tag back, casts it to
 * the expected callback type and picks the action by comparing the button's current text, ignoring
 * case, with a fixed label or a string resource. Labels therefore double as action keys, so a
 * label and its matching branch must change together. The ink menu's tool button flips its label
 * between Eraser and Pencil as it is tapped.
 */
package fragments.Fax.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zaltero.uiextensions.utils.careCinchListeners.AppMenuListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BottomMenuItemsListener;

import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;

import org.evsarix.carecinch.R;

public class EditorMenuUtil {


    /**
     * These labels are both the button text and the keys the click listeners match on; changing
     * one without the other stops the branch from firing.
     */
    private final String EDIT_BTN_TEXT = "Edit";
    private final String APPEARANCE_BTN_TEXT = "Appearance";
    private final String DONE_BTN_TEXT = "Done";
    private final String  PROPERTY_BAR_BTN_TEXT= "Properties";
    private final String MORE_BTN_TEXT= "More";
    private final String SIGNATURE_BTN_TEXT = "Signature List";
    private final String ERASER_BTN_TEXT ="Eraser";
    private final String PENCIL_BTN_TEXT= "Pencil";

    /**
     * Lazily created shared instance; the constructor is public, so separate instances with their
     * own listener fields can also exist.
     */
    private static EditorMenuUtil instance;
    public EditorMenuUtil(){

    }
    public static EditorMenuUtil getInstance(){
        if(instance==null){
            instance= new EditorMenuUtil();
        }

        return instance;
    }


     /**
      * Edit, Appearance and Delete, in that order left to right, all dispatched by
      * mTopMenuTypewriterListener to the tagged callback.
      */
     public LinearLayout getTypewriterPopupMenu(FragmentActivity context, AppMenuListener.TypewriterMenuClick listener) {

         LinearLayout inkAreaLayout = getDefaultParentLayout(context);

        Button btn = getDefaultButton(context, EDIT_BTN_TEXT);
        btn.setTag(listener);
        btn.setOnClickListener(mTopMenuTypewriterListener);
        Button appearanceBtn = getDefaultButton(context,APPEARANCE_BTN_TEXT);
        appearanceBtn.setTag(listener);
        appearanceBtn.setOnClickListener(mTopMenuTypewriterListener);

        Button deleteBtn = getDefaultButton(context, context.getString(R.string.delete));
        deleteBtn.setTag(listener);
        deleteBtn.setOnClickListener(mTopMenuTypewriterListener);

        inkAreaLayout.addView(btn);
        inkAreaLayout.addView(appearanceBtn);
        inkAreaLayout.addView(deleteBtn);
        return inkAreaLayout;
    }

    View.OnClickListener mTopMenuTypewriterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A button without a tag yields null and the click is ignored.
            AppMenuListener.TypewriterMenuClick listener = (AppMenuListener.TypewriterMenuClick) v.getTag();
            if (listener == null) {
                return;
            }
            // Appending "" turns the CharSequence from getText into a String for comparison; text
            // matching no branch does nothing.
            String title = ((Button) v).getText() + "";
            if (title.equalsIgnoreCase(EDIT_BTN_TEXT)) {
                listener.onEditClick();
            }else if(title.equalsIgnoreCase(APPEARANCE_BTN_TEXT)){
                listener.onAppearanceClick();
            }
            else  if (title.equalsIgnoreCase(v.getContext().getString(R.string.delete))) {
                listener.onDeleteClick();
            }
        }
    };


    /**
     * Width 0 with weight 1 lets all buttons in a row share its width equally; text is black at
     * 12sp using the Zaltero SDK colour.
     */
    private Button getDefaultButton(FragmentActivity context, String text) {
        Button btn = new Button(context);
        btn.setLayoutParams(getDefaultParam(1));

        btn.setTextColor(ContextCompat.getColor(context, com.zaltero.sdk.R.color.black));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btn.setText(text);
        return btn;
    }

    /**
     * Weight 0 gives the row MATCH_PARENT width and WRAP_CONTENT height.
     */
    private LinearLayout getDefaultParentLayout(FragmentActivity context) {
        LinearLayout inkAreaLayout = new LinearLayout(context);
        inkAreaLayout.setLayoutParams(getDefaultParam(0));
        return inkAreaLayout;
    }

    private LinearLayout.LayoutParams getDefaultParam(float weight){
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A positive weight swaps in width 0 with that weight, for example 1 gives (0,
        // WRAP_CONTENT, 1); zero or negative keeps the MATCH_PARENT params.
        if(weight>0) {
            linearParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        }
        return linearParams;
    }


    /**
     * Add signature and Delete go to the SignatureMenuClick callback. Outside the signature
     * fragment, a Signature List button is added whose tag holds the bottom-menu callback instead,
     * so mSignatureBottomMenuClickListener handles it.
     */
    public LinearLayout getSignaturePopupMenu(FragmentActivity context, AppMenuListener.SignatureMenuClick listener,
                                              BottomMenuItemsListener.SignatureBottomMenuClick signBottomMenuListener,boolean isSignatureFragment) {
        LinearLayout inkAreaLayout = getDefaultParentLayout(context);
        Button signature = getDefaultButton(context, context.getString(R.string.add_signature));
        signature.setTag(listener);
        signature.setOnClickListener(mTopMenuSignatureListener);
        Button deleteBtn = getDefaultButton(context, context.getString(R.string.delete));
        deleteBtn.setTag(listener);
        deleteBtn.setOnClickListener(mTopMenuSignatureListener);

        inkAreaLayout.addView(signature);
        inkAreaLayout.addView(deleteBtn);
        if(!isSignatureFragment){
            inkAreaLayout.addView(getSignatureListButton(context,signBottomMenuListener));
        }

        return inkAreaLayout;
    }

    View.OnClickListener mTopMenuSignatureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppMenuListener.SignatureMenuClick listener = (AppMenuListener.SignatureMenuClick) v.getTag();
            if (listener == null) {
                return;
            }
            String title = ((Button) v).getText() + "";
            // Both labels come from string resources, resolved from the view's context at click
            // time.
            if (title.equalsIgnoreCase(v.getContext().getString(R.string.add_signature))) {
                listener.onAddSignature();
            } else if (title.equalsIgnoreCase(v.getContext().getString(R.string.delete))) {
                listener.onDeleteClick();
            }
        }
    };

    /**
     * Appearance and Delete only, dispatched by mTopMenuPenListener to a PenMenuClick callback.
     */
    public LinearLayout getPenPopupMenu(FragmentActivity context, AppMenuListener.PenMenuClick listener) {
        LinearLayout inkAreaLayout = getDefaultParentLayout(context);

        Button btn = getDefaultButton(context, APPEARANCE_BTN_TEXT);
        btn.setTag(listener);
        btn.setOnClickListener(mTopMenuPenListener);
        Button deleteBtn = getDefaultButton(context, context.getString(R.string.delete));
        deleteBtn.setTag(listener);
        deleteBtn.setOnClickListener(mTopMenuPenListener);

        inkAreaLayout.addView(btn);
        inkAreaLayout.addView(deleteBtn);
        return inkAreaLayout;
    }

    View.OnClickListener mTopMenuPenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppMenuListener.PenMenuClick listener = (AppMenuListener.PenMenuClick) v.getTag();
            if (listener == null) {
                return;
            }
            String title = ((Button) v).getText() + "";
            if (title.equalsIgnoreCase(APPEARANCE_BTN_TEXT)) {
                listener.onAppearanceClick();
            } else if (title.equalsIgnoreCase(v.getContext().getString(R.string.delete))) {
                listener.onDeleteClick();
            }
        }
    };



    /**
     * Done, Properties, More and a tool toggle, all dispatched by mInkBottomMenuClickListener.
     */
    public LinearLayout getInkBottomMenu(FragmentActivity context, BottomMenuItemsListener.InkBottomMenuClick listener) {

        LinearLayout inkAreaLayout = getDefaultParentLayout(context);
        Button btn = getDefaultButton(context, DONE_BTN_TEXT);
        btn.setTag(listener);
        btn.setOnClickListener(mInkBottomMenuClickListener);
        Button propertyBtn = getDefaultButton(context, PROPERTY_BAR_BTN_TEXT);
        propertyBtn.setTag(listener);
        propertyBtn.setOnClickListener(mInkBottomMenuClickListener);
        Button moreBtn = getDefaultButton(context, MORE_BTN_TEXT);
        moreBtn.setTag(listener);
        moreBtn.setOnClickListener(mInkBottomMenuClickListener);

        // The toggle shows the tool a tap will switch to: Pencil while the eraser is active,
        // otherwise Eraser.
        String buttonName = ZalteroEditorUtil.getInstance().isCurrentToolEraser()?PENCIL_BTN_TEXT:ERASER_BTN_TEXT;
        Button eraserBtn = getDefaultButton(context, buttonName);
        eraserBtn.setTag(listener);
        eraserBtn.setOnClickListener(mInkBottomMenuClickListener);


        inkAreaLayout.addView(btn);
        inkAreaLayout.addView(propertyBtn);
        inkAreaLayout.addView(moreBtn);
        inkAreaLayout.addView(eraserBtn);
        return inkAreaLayout;
    }

    private View.OnClickListener mInkBottomMenuClickListener = v -> {
        BottomMenuItemsListener.InkBottomMenuClick listener = (BottomMenuItemsListener.InkBottomMenuClick) v.getTag();
        if (listener == null) {
            return;
        }
        Button btn = ((Button) v);
        String title = btn.getText() +"";

        if (title.equalsIgnoreCase(DONE_BTN_TEXT)) {
            listener.inkDoneItemClick();
        }else if (title.equalsIgnoreCase(PROPERTY_BAR_BTN_TEXT)) {
            listener.inkPropertyBarItemClick();
        }

        else if (title.equalsIgnoreCase(MORE_BTN_TEXT)) {
            listener.inkMoreToolsItemClick();
        }

        // the eraser button toggles its label between the eraser and pencil tools
        else if (title.equalsIgnoreCase(ERASER_BTN_TEXT)) {
            // The label changes before the callback, so the next tap takes the other branch. For
            // example, tapping "Eraser" sets "Pencil" and calls onInkEraseItemClick; tapping again
            // sets "Eraser" and calls onInkLineItemClick.
            btn.setText(PENCIL_BTN_TEXT);
            listener.onInkEraseItemClick();
        }

        else if (title.equalsIgnoreCase(PENCIL_BTN_TEXT)) {
            btn.setText(ERASER_BTN_TEXT);
            listener.onInkLineItemClick();
        }

    };

    /**
     * Inside the signature fragment, only the tap-to-sign hint button is added; it has no tag or
     * click listener, so tapping it does nothing.
     */
    public LinearLayout getSignatureBottomMenu(FragmentActivity context, BottomMenuItemsListener.SignatureBottomMenuClick listener,boolean isSignatureFragment) {
        LinearLayout layout = getDefaultParentLayout(context);
        if(!isSignatureFragment){
            layout.addView(getSignatureListButton(context,listener));
        }
        else{
            layout.addView(getDefaultButton(context,context.getString(R.string.tap_on_screen_to_sign)));
        }
        return layout;
    }

    /**
     * Only the Signature List label triggers a callback; any other text is ignored.
     */
    private View.OnClickListener mSignatureBottomMenuClickListener = v -> {
        BottomMenuItemsListener.SignatureBottomMenuClick listener = (BottomMenuItemsListener.SignatureBottomMenuClick) v.getTag();
        if (listener == null) {
            return;
        }
        String title = ((Button) v).getText() + "";
        if (title.equalsIgnoreCase(SIGNATURE_BTN_TEXT)) {
            listener.signListItemClick();
        }
    };

    /**
     * Shared by the signature popup and bottom menus so both dispatch Signature List through the
     * same listener.
     */
    private Button getSignatureListButton(FragmentActivity context, BottomMenuItemsListener.SignatureBottomMenuClick listener) {
        Button btn = getDefaultButton(context, SIGNATURE_BTN_TEXT);
        btn.setTag(listener);
        btn.setOnClickListener(mSignatureBottomMenuClickListener);
        return btn;
    }




}
