package components;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import com.dalsatro.MainActivity;

import app.webbridge.NativeBridge;

public class CustomWebView extends WebView {

    public CustomWebView(MainActivity activity) {
        super(activity);
    }

    /** The page picks the keyboard with gw.setInputType: number, phone or email; anything else keeps the default. */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        String inputType = NativeBridge.getInputType();
        if ("number".equals(inputType)) {
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        } else if ("phone".equals(inputType)) {
            outAttrs.inputType = InputType.TYPE_CLASS_PHONE;
        } else if ("email".equals(inputType)) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        return connection;
    }
}
