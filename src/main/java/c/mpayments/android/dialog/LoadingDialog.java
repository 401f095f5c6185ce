/*
 * Shows a cancelable, titleless dialog with a looping four-frame progress strip above a bold
 * message line. The constructor picks the frame order and text handling from the SDK level and the
 * right_to_left string resource, then builds an AnimationDrawable. withLevelFrames rebuilds each
 * bitmap frame of that animation as a rounded, horizontally tiled shape inside a full-level
 * ClipDrawable. setMessage repeats the constructor's SDK and direction test, because only that
 * path loads the Arabic typeface and formats text through TextFormatter.
 */
package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

public class LoadingDialog extends Dialog {
    
    /**
     * Four frames at 100 ms each make one 400 ms cycle, which repeats because the animation is not
     * one-shot.
     */
    private final static int FRAME_DURATION_MS = 100;

    private TextView messageView = null;
    
    /**
     * This is static, so every instance shares it; each constructor overwrites it, and setMessage
     * reads the value from the latest construction.
     */
    private static boolean rightToLeft = false;

    private int sdkVersion;
    /**
     * The typeface is loaded only on the pre-Honeycomb right-to-left path; otherwise it stays null
     * and setMessage never reads it.
     */
    private Typeface typeface;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        rightToLeft = "true".equalsIgnoreCase(StringResources.getString(context, "right_to_left"));
        LinearLayout root = DialogLayoutFactory.createRootLayout(context);
        LinearLayout message_box = new LinearLayout(context);
        message_box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams message_boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        message_box.setLayoutParams(message_boxParams);
        message_box.setBackgroundDrawable(StringResources.getDrawable(context, "dialog_loading_bg"));

        messageView = new TextView(context);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        AnimationDrawable frames = new AnimationDrawable();
        Drawable progressAnim = null;
        
       // Before Honeycomb, right-to-left text gets an Arabic font, right alignment and the
       // reversed frame order 4, 3, 2, 1.
       if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
            typeface = FontLoader.loadTypeface(context, "DroidSansArabic.ttf");
            TextFormatter.setTypeface(typeface); 
            messageView.setGravity(Gravity.RIGHT);
            
            progressAnim = StringResources.getDrawable(context, "progress_anim4");
            frames.addFrame(progressAnim, FRAME_DURATION_MS);
            frames.addFrame(StringResources.getDrawable(context, "progress_anim3"), FRAME_DURATION_MS);
            frames.addFrame(StringResources.getDrawable(context, "progress_anim2"), FRAME_DURATION_MS);
            frames.addFrame(StringResources.getDrawable(context, "progress_anim1"), FRAME_DURATION_MS);
        
        } else {
            messageView.setGravity(Gravity.CENTER_VERTICAL);
            // From Honeycomb on, right-to-left mode only reverses the frame order, and the text
            // keeps its default font handling.
            if (rightToLeft) {
                progressAnim = StringResources.getDrawable(context, "progress_anim4");
                frames.addFrame(progressAnim, FRAME_DURATION_MS);
                frames.addFrame(StringResources.getDrawable(context, "progress_anim3"), FRAME_DURATION_MS);
                frames.addFrame(StringResources.getDrawable(context, "progress_anim2"), FRAME_DURATION_MS);
                frames.addFrame(StringResources.getDrawable(context, "progress_anim1"), FRAME_DURATION_MS);
            
            }
            else {
                progressAnim = StringResources.getDrawable(context, "progress_anim1");
                frames.addFrame(progressAnim, FRAME_DURATION_MS);
                frames.addFrame(StringResources.getDrawable(context, "progress_anim2"), FRAME_DURATION_MS);
                frames.addFrame(StringResources.getDrawable(context, "progress_anim3"), FRAME_DURATION_MS);
                frames.addFrame(StringResources.getDrawable(context, "progress_anim4"), FRAME_DURATION_MS);
            }
        }   
        frames.setOneShot(false);
        
        // Wrap the animation frames so they render at full level
        Drawable progressDrawable = withLevelFrames(frames);
        
        // The progress bar takes the intrinsic height of the first animation frame
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.height = progressAnim.getIntrinsicHeight();
        // Indeterminate mode makes the bar draw the animation continuously instead of a fill
        // level.
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setIndeterminateDrawable(progressDrawable);
        message_box.addView(progressBar);

        LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 80 dp is converted to pixels for the screen density, so the message box keeps a minimum
        // height even while the text is empty.
        messageView.setMinHeight(GeneralUtils.dpToPx(context, 80));
        messageView.setLayoutParams(messageViewParams);
        messageView.setId(5);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.BLACK);
        messageView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.setShadowLayer(1f, 0, 1f, Color.WHITE);
        message_box.addView(messageView);

        root.addView(message_box);
        this.setContentView(root);
        this.setCancelable(true);
    }

    /**
     * On the formatted path String.valueOf runs first, so a null message shows as the text "null";
     * the other path hands the message straight to setText.
     */
    public void setMessage(CharSequence message) {
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
            messageView.setTypeface(typeface);
            messageView.setText(TextFormatter.format(String.valueOf(message)));
        }
        else {
            messageView.setText(message);
        }
    }
    
    /**
     * Wraps each AnimationDrawable frame in a clipped shader drawable set to full level.
     * Other drawables are returned unchanged.
     */
    private Drawable withLevelFrames(Drawable progressDrawable) {
                
        if (progressDrawable instanceof AnimationDrawable) {
            
            AnimationDrawable orig = (AnimationDrawable)progressDrawable;
            int frameCount = orig.getNumberOfFrames();
            AnimationDrawable anim = new AnimationDrawable();
            anim.setOneShot(orig.isOneShot());
            
            // Frames are copied one by one with their original durations, so the timing and order
            // carry over to the new animation.
            for (int i = 0; i < frameCount; i++) {
                
                Drawable frame = createShaderDrawable(orig.getFrame(i), true);
                
                // 10000 is the highest drawable level. A ClipDrawable at that level shows its full
                // width, while at the default level 0 it would draw nothing.
                frame.setLevel(10000);
                
                anim.addFrame(frame, orig.getDuration(i));
            }
            // Setting the container's level too keeps the current frame at full level.
            anim.setLevel(10000);
            
            return anim;
        }
        
        return progressDrawable;
    }
    
    /**
     * Creates a shader based on a bitmap.
     */
    private Drawable createShaderDrawable(Drawable drawable, boolean clipDrawable) {
        
        // Non-bitmap frames come back unchanged and unclipped, though the caller still sets their
        // level.
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        
        ShapeDrawable shape = new ShapeDrawable(createRoundRectShape());
        // REPEAT tiles the bitmap along the width as the bar widens, and CLAMP extends its edge
        // pixels if the shape is taller than the bitmap.
        BitmapShader fill = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        
        Paint fillPaint = shape.getPaint();
        fillPaint.setShader(fill);
        
        if (clipDrawable) {
            // Clipping from the left edge horizontally ties the visible width to the drawable's
            // level.
            return new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        } else {
            return shape;
        }
    }
    
    /**
     * Creates the round rectangle shape.
     */
    Shape createRoundRectShape() {
        // The eight values are the x and y radii for the four corners, 5 pixels each; the null
        // inset and inner radii give a solid shape with no hole.
        float[] radius = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
        return new RoundRectShape(radius, null, null);
    }
}
