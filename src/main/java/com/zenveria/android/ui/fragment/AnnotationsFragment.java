/*
 * Hosts an image annotation screen: an EditablePhotoView shows the given bitmap, with undo and
 * redo buttons, a colour popup and a drawing-style popup that switches between brush and text.
 * onCreateView wires the view, a DrawTextViewHolder around the text-entry field, and two
 * PopupWindows whose picker views all report to this fragment's onClick, which routes them by id
 * to onColorChosen or onDrawStyleChosen. The bitmap lives in a field and the instance is retained,
 * so it survives configuration changes; onActivityCreated puts it into the view and getBitmap
 * reads back the view's current image.
 */
package com.zenveria.android.ui.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zenveria.android.R;
import com.zenveria.android.model.drawing.ShapeDrawersCollection;
import com.zenveria.android.ui.widget.EditablePhotoView;
import com.zenveria.android.ui.widget.HidingEditText;
import com.zenveria.android.utils.UiUtils;

public class AnnotationsFragment extends Fragment implements View.OnClickListener {

    /**
     * Used by showPickerPopupWindow to lift the colour popup by this many control widths above its
     * button.
     */
    private static final int COLORS_COUNT = 6;
    /**
     * Same role for the style popup, which holds the brush and text pickers.
     */
    private static final int DRAW_STYLES_COUNT = 2;

    private EditablePhotoView annotationImageView;
    private Bitmap bitmap;
    private PopupWindow colorPopupWindow;
    private PopupWindow drawStylePopupWindow;
    private int[] colorPickerIds = new int[]{R.id.red_picker, R.id.green_picker, R.id.blue_picker, R.id.yellow_picker,
                                             R.id.white_picker, R.id.black_picker, R.id.empty_picker};

    /**
     * Membership in this array decides whether onDrawStyleChosen acts on a click.
     */
    private int[] drawStylePickerIds = new int[]{R.id.draw_brush_style_picker, R.id.draw_text_style_picker,
                                                 R.id.empty_style_picker};

    private DrawTextViewHolder drawTextViewHolder;
    private View colorButton;
    private View drawStyleBrushButton;
    private View drawStyleTextButton;

    /**
     * The bitmap is passed by field rather than arguments, so it is kept across recreation only
     * because onCreateView retains the instance.
     */
    public static AnnotationsFragment newInstance(Bitmap bitmap) {
        AnnotationsFragment annotationsFragment = new AnnotationsFragment();
        annotationsFragment.setBitmap(bitmap);

        return annotationsFragment;
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining keeps bitmap and the other fields alive through configuration changes, since
        // nothing is written to a Bundle.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.annotations_fragment, container, false);

        // Must be found before the setup calls below, which all register on or read this view.
        annotationImageView = (EditablePhotoView) rootView.findViewById(R.id.annotation_image_view);

        setupTextDrawing(rootView);
        setupUndoRedoButtons(rootView);
        setupColorSettings(rootView, inflater);
        setupDrawingStyleSettings(rootView, inflater);

        return rootView;
    }

    private void setupTextDrawing(final View rootView) {
        HidingEditText drawingEditText = (HidingEditText) rootView.findViewById(R.id.drawing_edit_text);
        drawTextViewHolder = new DrawTextViewHolder(drawingEditText);

        drawingEditText.setOnBackEditListener(new HidingEditText.OnBackEditListener() {

            @Override
            public void onBackPressed() {
                // Leaving the field with back hands any pending text to the image view instead of
                // dropping it.
                annotationImageView.addRemainingText();
            }
        });

        annotationImageView.setDrawTextViewHolder(drawTextViewHolder);
    }

    private void setupUndoRedoButtons(final View rootView) {
        View undoButton = rootView.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Undo and redo both pass the fragment's original bitmap to the view with the
                // request.
                annotationImageView.moveBack(bitmap);
            }
        });

        final View redoButton = rootView.findViewById(R.id.redo_button);
        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                annotationImageView.moveForward(bitmap);
            }
        });
        // Redo starts disabled; the forward-state listener below sets it to whatever the view
        // reports.
        redoButton.setEnabled(false);

        annotationImageView.setForwardStateListener(new ShapeDrawersCollection.ForwardStateListener() {

            @Override
            public void onForwardStateChanged(boolean enabled) {
                redoButton.setEnabled(enabled);
            }
        });
    }

    private void setupColorSettings(View rootView, LayoutInflater inflater) {
        View colorView = inflater.inflate(R.layout.colors_popup_layout, null);
        colorPopupWindow = getConfiguredPopupWindow(colorView);
        setupColorPickers(colorView);
        setupColorButton(rootView);
    }

    private void setupColorPickers(View colorView) {
        for (int pickerId : colorPickerIds) {
            colorView.findViewById(pickerId).setOnClickListener(this);
        }
    }

    private void setupDrawingStyleSettings(View rootView, LayoutInflater inflater) {
        View drawingStyleView = inflater.inflate(R.layout.draw_style_popup_layout, null);
        drawStylePopupWindow = getConfiguredPopupWindow(drawingStyleView);
        setupDrawStylePickers(drawingStyleView);
        setupDrawStyleButtons(rootView);
    }

    private void setupDrawStyleButtons(View rootView) {
        drawStyleBrushButton = rootView.findViewById(R.id.draw_brush_style_button);
        drawStyleTextButton = rootView.findViewById(R.id.draw_text_style_button);

        // One listener serves both style buttons and toggles the popup anchored at whichever was
        // clicked.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawStylePopupWindow.isShowing()) {
                    dismissDrawStylePopupWindow();
                } else {
                    showPickerPopupWindow(drawStylePopupWindow, v, DRAW_STYLES_COUNT);
                }
            }
        };

        drawStyleBrushButton.setOnClickListener(listener);
        drawStyleTextButton.setOnClickListener(listener);
    }

    private void setupDrawStylePickers(View drawingStyleView) {
        for (int pickerId : drawStylePickerIds) {
            drawingStyleView.findViewById(pickerId).setOnClickListener(this);
        }
    }

    /**
     * A non-null background together with outside-touchable lets a tap outside the popup dismiss
     * it.
     */
    private static PopupWindow getConfiguredPopupWindow(View colorView) {
        PopupWindow result = new PopupWindow(colorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        result.setAnimationStyle(R.style.BottomPopupStyleAnimation);
        result.setBackgroundDrawable(new ColorDrawable());
        result.setOutsideTouchable(true);
        return result;
    }

    private void setupColorButton(View rootView) {
        colorButton = rootView.findViewById(R.id.color_button);
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (colorPopupWindow.isShowing()) {
                    dismissColorPopupWindow();
                } else {
                    showPickerPopupWindow(colorPopupWindow, colorButton, COLORS_COUNT);
                }
            }
        });
    }

    /**
     * Places the popup above its anchor: an anchor at screen y 1200 with control_width 60 px and 6
     * pickers gives a top of 1200 - 6*60 = 840, left edge at the anchor's x. A null window is
     * ignored.
     */
    private void showPickerPopupWindow(PopupWindow pw, View anchor, int pickerCount) {
        if (pw == null) {
            return;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int controlWidth = getResources().getDimensionPixelSize(R.dimen.control_width);
        pw.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0], location[1] - pickerCount * controlWidth);
    }

    private void dismissColorPopupWindow() {
        if (colorPopupWindow != null && colorPopupWindow.isShowing()) {
            colorPopupWindow.dismiss();
        }
    }

    private void dismissDrawStylePopupWindow() {
        if (drawStylePopupWindow != null && drawStylePopupWindow.isShowing()) {
            drawStylePopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        annotationImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onPause() {
        // Closes the colour popup so it does not stay on screen while the fragment is paused.
        dismissColorPopupWindow();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Colour ids are checked first; any other id falls through to onDrawStyleChosen, which
        // ignores ids it does not know.
        int viewId = v.getId();

        for (int pickerId : colorPickerIds) {
            if (pickerId == viewId) {
                Object tag = v.getTag();

                if (tag != null) {
                    // The tag holds the colour as a string that Color.parseColor turns into an
                    // ARGB int; a colour picker without a tag only closes the popup.
                    onColorChosen(Color.parseColor(tag.toString()));
                } else {
                    dismissColorPopupWindow();
                }
                return;
            }
        }

        onDrawStyleChosen(viewId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pending text goes to the image and the field is hidden, so it is not left positioned by
        // margins from the old layout.
        annotationImageView.addRemainingText();
        drawTextViewHolder.hideEditText();
    }

    private boolean onDrawStyleChosen(int viewId) {
        boolean match = false;

        for (int pickerId : drawStylePickerIds) {
            if (pickerId == viewId) {
                match = true;
                break;
            }
        }

        if (!match) {
            return false;
        }

        // Only the button for the current style stays visible; a listed id that is neither style,
        // such as empty_style_picker, only closes the popup.
        if (viewId == R.id.draw_text_style_picker) {
            drawStyleTextButton.setVisibility(View.VISIBLE);
            drawStyleBrushButton.setVisibility(View.GONE);
            annotationImageView.setDrawingStyle(EditablePhotoView.DrawingStyle.TEXT);
        } else if (viewId == R.id.draw_brush_style_picker) {
            drawStyleTextButton.setVisibility(View.GONE);
            drawStyleBrushButton.setVisibility(View.VISIBLE);
            annotationImageView.setDrawingStyle(EditablePhotoView.DrawingStyle.BRUSH);
        }

        dismissDrawStylePopupWindow();
        return true;
    }

    private void onColorChosen(int color) {
        Resources resources = getResources();

        // Maps the parsed colour back to a matching button background; a colour matching none
        // leaves the background unchanged but is still applied to the drawing.
        if (resources.getColor(R.color.red) == color) {
            colorButton.setBackgroundResource(R.drawable.red_pick_color);
        } else if (resources.getColor(R.color.blue) == color) {
            colorButton.setBackgroundResource(R.drawable.blue_pick_color);
        } else if (resources.getColor(R.color.green) == color) {
            colorButton.setBackgroundResource(R.drawable.green_pick_color);
        } else if (resources.getColor(R.color.yellow) == color) {
            colorButton.setBackgroundResource(R.drawable.yellow_pick_color);
        } else if (resources.getColor(R.color.white) == color) {
            colorButton.setBackgroundResource(R.drawable.white_pick_color);
        } else if (resources.getColor(R.color.black) == color) {
            colorButton.setBackgroundResource(R.drawable.black_pick_color);
        }

        annotationImageView.setDrawingColor(color);
        dismissColorPopupWindow();
    }

    public Bitmap getBitmap() {
        // Assumes the view's drawable is a BitmapDrawable, as set by setImageBitmap in
        // onActivityCreated.
        return ((BitmapDrawable) annotationImageView.getDrawable()).getBitmap();
    }

    @Override
    public void onDetach() {
        if (drawTextViewHolder != null) {
            // Hides the field and keyboard so neither outlives the fragment's attachment.
            drawTextViewHolder.hideEditText();
        }
        super.onDetach();
    }

    /**
     * Wraps the single HidingEditText used to type text annotations; the image view receives it
     * through setDrawTextViewHolder.
     */
    public static class DrawTextViewHolder {

        private final HidingEditText editText;

        public DrawTextViewHolder(HidingEditText editText) {
            this.editText = editText;
        }

        public void showEditText(int leftMargin, int topMargin, int color) {
            // Each entry starts empty.
            editText.setText("");

            // The cast requires the field's parent to be a RelativeLayout; the margins place the
            // field at the given offsets and requestLayout applies them.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = leftMargin;
            editText.requestLayout();

            editText.setTextColor(color);
            editText.setVisibility(View.VISIBLE);
            // Focus is taken before the keyboard is shown so input goes to this field.
            editText.requestFocus();
            UiUtils.showKeyboard(editText);
        }

        public void hideEditText() {
            editText.setVisibility(View.GONE);
            editText.setText("");
            UiUtils.hideKeyboard(editText);
        }

        public void setTextChangeListener(TextWatcher textWatcher) {
            // Adds rather than replaces, so each call stacks another watcher.
            editText.addTextChangedListener(textWatcher);
        }

        public EditText getEditText() {
            return editText;
        }

    }
}
