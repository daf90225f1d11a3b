/*
 * Turns a JSON description into either an Android Button or an ImageButton placed at absolute
 * offsets inside the host's FrameLayout, then keeps that widget in step with later commands. The
 * constructor only stores the type, text, image path and style numbers. createView builds the
 * widget from them, so it needs host to be set. handleCommand updates the stored fields and
 * reapplies them through updateLayout, applyBackground or loadImage, and each of these skips the
 * widget kind that does not exist. removeViews detaches whichever widget exists and clears its
 * field.
 */
package app.ui.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.json.JSONObject;

public class ButtonElement extends ViewComponent {
    /**
     * Set only when type is not "image", and null again after removeViews.
     */
    public Button textButton;
    /**
     * Set only when type is "image", and null again after removeViews.
     */
    public ImageButton imageButton;
    /**
     * Chooses the widget: "image" gives imageButton, and any other value, including the empty
     * string from a missing key, gives textButton.
     */
    public String type;
    public String text;
    /**
     * Used as a file path for BitmapFactory.decodeFile.
     */
    public String imageUrl;
    /**
     * Position and size are in density-independent units, and applyLayout multiplies them by
     * scale.
     */
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Color strings go through parseColor, so any value not shaped like #RRGGBB or #AARRGGBB shows
     * as black.
     */
    public String color;


    public String backgroundColor;
    public String borderColor;
    public int borderWidth;
    public int borderRadius;
    /**
     * Passed to setTextSize, which reads it as scaled pixels; without a style object it stays 0.
     */
    public int fontSize;
    /**
     * Copied from host.density in createView and stays 0 before that, but no widget exists then
     * either.
     */
    public float scale;

    /**
     * Missing keys fall back to the empty string from optString and 0 from optInt; without a style
     * object every style field stays 0 or null, and null colors become black.
     */
    public ButtonElement(JSONObject data) {
        type = data.optString("type");
        text = data.optString("text");
        imageUrl = data.optString("image");
        JSONObject style = data.optJSONObject("style");
        if (style != null) {
            left = style.optInt("left");
            top = style.optInt("top");
            width = style.optInt("width");
            height = style.optInt("height");
            color = style.optString("color");
            backgroundColor = style.optString("backgroundColor");
            borderColor = style.optString("borderColor");
            borderWidth = style.optInt("borderWidth");
            borderRadius = style.optInt("borderRadius");
            style.optString("textAlign");
            fontSize = style.optInt("fontSize");
            style.optInt("lineHeight");
        }

    }

    // Falls back to black unless the value looks like #RRGGBB or #AARRGGBB.
    public static int parseColor(String color) {
        // For example, "#FF0000" (7 characters) is parsed as red, while "red" fails the length
        // check and gives black. A string of the right length with a non-hex digit, such as
        // "#12345G", still reaches Color.parseColor, which throws IllegalArgumentException.
        if (color == null || color.length() != 7 && color.length() != 9 || color.charAt(0) != '#') return Color.BLACK;
        return Color.parseColor(color);
    }

    @Override
    public void createView() {
        scale = host.density;
        FrameLayout container = host.container;
        // type cannot be null here, because optString returns "" for a missing key.
        if (type.equals("image")) {
            imageButton = new ImageButton(host.context);
            // These zero-size params are placeholders that updateLayout replaces. applyLayout
            // casts to FrameLayout.LayoutParams, so they must be this type.
            imageButton.setLayoutParams( new FrameLayout.LayoutParams(0, 0));
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchEvent("click", null);
                }
            });
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            // FIT_XY stretches the bitmap to fill the whole button, whatever its aspect ratio.
            imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
            // This call must follow the assignment of imageButton, because loadImage returns early
            // when the button is null.
            loadImage();
            container.addView(imageButton);
        } else {
            textButton = new Button(host.context);
            textButton.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            // Padding and both pairs of minimum sizes are zeroed so that theme defaults do not
            // make the button larger than the requested width and height; TextView and View each
            // keep their own minimum.
            textButton.setPadding(0, 0, 0, 0);
            textButton.setMinWidth(0);
            textButton.setMinHeight(0);
            textButton.setMinimumHeight(0);
            textButton.setMinimumWidth(0);
            textButton.setText(text);
            // A GradientDrawable must be installed before applyBackground, which casts
            // getBackground() to that class.
            textButton.setBackground(new GradientDrawable());
            textButton.setTextSize(fontSize);
            textButton.setTextColor(parseColor(color));
            applyBackground();
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchEvent("click", null);
                }
            });
            container.addView(textButton);
        }
        updateLayout();
    }


    @Override
    public final boolean handleCommand(String name, JSONObject data) {
        switch (name) {
            case "prop": {
                switch (data.optString("prop")) {
                    case "text": {
                        // The field is stored whatever the widget kind, but only textButton
                        // displays it.
                        text = data.optString("value");
                        if (textButton != null) {
                            textButton.setText(text);
                        }
                        break;
                    }
                    case "image": {
                        // loadImage ignores an empty path, so a value of "" leaves the previous
                        // bitmap on screen.
                        imageUrl = data.optString("value");
                        loadImage();
                        break;
                    }
                }
                return true;
            }
            case "style": {
                switch (data.optString("prop")) {
                    case "left": {
                        left = data.optInt("value");
                        updateLayout();
                        break;
                    }
                    case "top": {
                        top = data.optInt("value");
                        updateLayout();
                        break;
                    }
                    case "width": {
                        width = data.optInt("value");
                        updateLayout();
                        break;
                    }
                    case "height": {
                        height = data.optInt("value");
                        updateLayout();
                        break;
                    }
                    case "color": {
                        color = data.optString("value");
                        if (textButton != null) {
                            textButton.setTextColor(parseColor(color));
                        }
                        break;
                    }
                    case "backgroundColor": {
                        backgroundColor = data.optString("value");
                        // applyBackground rebuilds fill, radius and stroke from all four fields,
                        // so changing one keeps the others.
                        applyBackground();
                        break;
                    }
                    case "borderColor": {
                        borderColor = data.optString("value");
                        applyBackground();
                        break;
                    }
                    case "borderWidth": {
                        borderWidth = data.optInt("value");
                        applyBackground();
                        break;
                    }
                    case "borderRadius": {
                        borderRadius = data.optInt("value");
                        applyBackground();
                        break;
                    }
                    case "textAlign": {
                        data.optString("value");
                        break;
                    }
                    case "fontSize": {
                        fontSize = data.optInt("value");
                        if (textButton != null) {
                            textButton.setTextSize(fontSize);
                        }
                        break;
                    }
                    case "lineHeight": {
                        data.optInt("value");
                        break;
                    }
                }
                return true;
            }
            case "show": {
                if (textButton != null) {
                    // Visibility changes keep the widget attached, so hide followed by show needs
                    // no rebuild.
                    textButton.setVisibility(View.VISIBLE);
                }
                if (imageButton != null) {
                    imageButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
            case "hide": {
                if (textButton != null) {
                    textButton.setVisibility(View.INVISIBLE);
                }
                if (imageButton != null) {
                    imageButton.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void removeViews() {
        // Nulling each field after removal makes later commands and updateLayout skip the detached
        // view.
        if (textButton != null) {
            host.container.removeView(textButton);
            textButton = null;
        }
        if (imageButton != null) {
            host.container.removeView(imageButton);
            imageButton = null;
        }
    }

    public final void applyLayout(View view) {
        // Truncates dp times scale to whole pixels: width 45 at density 1.5 gives 67.5, stored as
        // 67. Setting the params back makes the view lay out again with the new values.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (width * scale);
        layoutParams.height = (int) (height * scale);
        layoutParams.leftMargin = (int) (left * scale);
        layoutParams.topMargin = (int) (top * scale);
        view.setLayoutParams(layoutParams);
    }

    public final void updateLayout() {
        if (textButton != null) {
            applyLayout(textButton);
        }
        if (imageButton != null) {
            applyLayout(imageButton);
        }
    }

    public final void applyBackground() {
        // The image button has no styled background, so only the text button is handled.
        if (textButton == null) return;

        GradientDrawable drawable = (GradientDrawable) textButton.getBackground();
        drawable.setColor(parseColor(backgroundColor));
        drawable.setCornerRadius(borderRadius * scale);
        // The stroke width is truncated too: borderWidth 1 at density 0.75 gives 0, so no border
        // is drawn.
        drawable.setStroke((int) (borderWidth * scale), parseColor(borderColor));
        textButton.setBackground(drawable);
    }

    public final void loadImage() {
        // Returns early before createView has made an image button, and for a null or empty path.
        if (imageButton == null || imageUrl == null || imageUrl.isEmpty()) return;
        // decodeFile runs on the calling thread and returns null for a file it cannot decode; the
        // button then shows no image.
        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
        imageButton.setImageBitmap(bitmap);
    }


    /**
     * Builds the element from its JSON only; the widget is created later by createView.
     */
    public final static class ButtonElementFactory extends ViewComponent.ElementFactory {

        @Override
        public ViewComponent create(JSONObject data) {
            return new ButtonElement(data);
        }
    }
}
