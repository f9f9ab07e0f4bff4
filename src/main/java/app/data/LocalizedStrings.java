/*
 * Reads string resources, runs each one through formatter.decrypt, then turns the escape sequences
 * left in the text into plain characters or HTML line breaks. The constructor sets the key once.
 * Each getter repeats the read-decrypt-unescape steps and returns a blank or null on failure.
 */
package app.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

public class LocalizedStrings {
    private Decryptor formatter;
    private Context context;
    private NumerologyHelper store;

    public LocalizedStrings(Context appContext) {
        context = appContext;
        store = new NumerologyHelper(appContext);
        formatter = new Decryptor();
        store.colorCode();
        // The key is store.colorCode() converted by hexToBytes; every getter depends on it being
        // set here.
        formatter.setKey(store.hexToBytes(store.colorCode()));
    }

    public String getString2(int resId) {
        try {
            String txt = formatter.decrypt(context.getResources().getString(resId));
            // Escape sequences made of a literal backslash become characters; for example
            // backslash-n becomes the platform line separator. Only this getter also turns "&amp;"
            // into "&". On any exception the result is a single space.
            return txt.replace("\\'", "'").replace("\\\"", "\"").replace("&amp;", "&")
                    .replace("\\n", System.lineSeparator());
        } catch (Exception e) {
            e.printStackTrace();
            return " ";
        }
    }

    public String getStringWithName(int id, String name) {
        try {
            String txt = formatter.decrypt(context.getResources().getString(id));
            return txt.replace("\\'", "'").replace("\\\"", "\"")
                    .replace("\\n", System.lineSeparator())
                    .replace("Marko/Ana", name);
        } catch (Exception e) {
            e.printStackTrace();
            return " ";
        }
    }

    public String getStringReplaced(int id, String text, String replacement) {
        try {
            String txt = formatter.decrypt(context.getResources().getString(id));
            // The caller's replacement runs before unescaping, so text must match the
            // still-escaped form.
            return txt.replace(text, replacement)
                    .replace("\\'", "'").replace("\\\"", "\"")
                    .replace("\\n", System.lineSeparator());
        } catch (Exception e) {
            e.printStackTrace();
            return " ";
        }
    }

    public Spanned getHtml(int id) {
        try {
            String txt = formatter.decrypt(context.getResources().getString(id));
            // Backslash-n becomes <br> because HTML parsing collapses plain line breaks. A failure
            // returns null, not a blank.
            return Html.fromHtml(txt.replace("\\'", "'").replace("\\\"", "\"")
                    .replace("\\n", "<br>"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
