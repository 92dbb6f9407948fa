/*
 * Builds a list of track choices for one renderer into an inflated track_selection_dialog layout.
 * showSelectionDialog stores the mapped track info and renderer index and decides for each track
 * group whether adaptive selection applies. buildView then adds a "disabled" row, one row per
 * track labelled by buildTrackName, and a random-adaptation checkbox when any group is adaptive.
 * Click handling only refreshes the disabled row from isDisabled. Track labels are made by joining
 * the non-empty parts of a Format with ", ".
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;
import com.belnotra.androidhurricanesapp.R;

import java.util.Locale;

public final class HLSPlayerTrackSelectionHelper implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * When null, no group is marked adaptive, so every track row uses the single-choice layout.
     */
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    /**
     * These four fields are set by showSelectionDialog and read by buildView, so buildView only
     * works after them.
     */
    private MappingTrackSelector.MappedTrackInfo trackInfo;
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    private boolean[] trackGroupsAdaptive;

    /**
     * Drives the checked state of disableView; nothing in this class changes it from false.
     */
    private boolean isDisabled;

    private CheckedTextView disableView;

    public HLSPlayerTrackSelectionHelper(MappingTrackSelector selector,
                                         ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {

        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * Builds the track selection views for the given renderer.
     *
     * @param activity                 The parent activity.
     * @param title                    The dialog's title (unused).
     * @param trackInfo                The current track information.
     * @param rendererIndex            The index of the renderer.
     * @param isDisableRendererAllowed True if selecting "off" for the track option is allowed.
     */
    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex,
                                    boolean isDisableRendererAllowed) {


        this.trackInfo = trackInfo;
        this.rendererIndex = rendererIndex;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // One flag per track group, indexed the same as trackGroups.
        trackGroupsAdaptive = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            // Adaptive needs three things: a factory, renderer support other than
            // ADAPTIVE_NOT_SUPPORTED, and more than one track. A group of three bitrates with
            // support qualifies, but a single-track group never does.
            trackGroupsAdaptive[i] = adaptiveTrackSelectionFactory != null
                    && trackInfo.getAdaptiveSupport(rendererIndex, i, false)
                    != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
                    && trackGroups.get(i).length > 1;
        }
        // Must run after the fields above are filled, because it reads trackGroups and
        // trackGroupsAdaptive.
        buildView(activity);

        // Both calls end in updateViews, since onClick ignores its view argument.
        if (isDisableRendererAllowed) {
            this.onClick(null);
        } else {
            this.onClick(disableView);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void buildView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") // We should pass the dialog's parent as the root when inflating.
                View dialogView = inflater.inflate(R.layout.track_selection_dialog, null);
        ViewGroup root = dialogView.findViewById(R.id.root);

        // Retrieve the theme's selectableItemBackground value for the list items.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackground});
        int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
        // The TypedArray must be recycled once the resource id is read.
        attributeArray.recycle();

        // The disabled row is always the first row in root.
        disableView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root,
                false);
        disableView.setBackgroundResource(selectableItemBackgroundResourceId);
        disableView.setText(R.string.selection_disabled);
        disableView.setFocusable(true);
        disableView.setOnClickListener(this);
        root.addView(disableView);

        CheckedTextView defaultView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice,
                root, false);
        defaultView.setBackgroundResource(selectableItemBackgroundResourceId);
        defaultView.setText(R.string.selection_default);
        defaultView.setFocusable(true);
        defaultView.setOnClickListener(this);
        root.addView(inflater.inflate(R.layout.list_divider, root, false));
        // One array per group, sized to that group's track count.
        CheckedTextView[][] trackViews = new CheckedTextView[trackGroups.length][];
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            boolean groupIsAdaptive = trackGroupsAdaptive[i];
            trackViews[i] = new CheckedTextView[group.length];
            for (int j = 0; j < group.length; j++) {
                // A divider goes before the first track of each group, separating the groups.
                if (j == 0) {
                    root.addView(inflater.inflate(R.layout.list_divider, root, false));
                }
                // Adaptive groups get checkbox rows so several tracks could be chosen; others get
                // radio rows.
                int trackViewLayoutId = groupIsAdaptive ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice;
                CheckedTextView trackView = (CheckedTextView) inflater.inflate(trackViewLayoutId, root, false);
                trackView.setBackgroundResource(selectableItemBackgroundResourceId);
                trackView.setText(buildTrackName(group.getFormat(j)));
                // Only groups with seamless adaptation get clickable rows tagged with a (group,
                // track) pair; all other rows are shown but disabled.
                if (trackInfo.getAdaptiveSupport(rendererIndex, i, false)
                        == RendererCapabilities.ADAPTIVE_SEAMLESS) {
                    trackView.setFocusable(true);
                    trackView.setTag(Pair.create(i, j));
                    trackView.setOnClickListener(this);
                } else {
                    trackView.setFocusable(false);
                    trackView.setEnabled(false);
                }
                trackViews[i][j] = trackView;
                root.addView(trackView);
            }
        }

        boolean hasAdaptiveVideoTracks = false;
        for (int j = 0; j < trackGroups.length; j++) {
            // OR-ing the per-group flags gives true if at least one group is adaptive.
            hasAdaptiveVideoTracks |= trackGroupsAdaptive[j];
        }

        if (hasAdaptiveVideoTracks) {
            CheckedTextView enableRandomAdaptationCheckbox = (CheckedTextView) inflater.inflate(
                    android.R.layout.simple_list_item_multiple_choice, root, false);
            enableRandomAdaptationCheckbox.setBackgroundResource(selectableItemBackgroundResourceId);
            enableRandomAdaptationCheckbox.setText(R.string.enable_random_adaptation);
            enableRandomAdaptationCheckbox.setOnClickListener(this);
            root.addView(inflater.inflate(R.layout.list_divider, root, false));
            root.addView(enableRandomAdaptationCheckbox);
        }
        // Sets the disabled row's checked state once the rows are built.
        updateViews();
    }

    private void updateViews() {
        disableView.setChecked(isDisabled);
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {

        updateViews();
    }

    // DialogInterface.OnClickListener

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Video example: 1280x720, bitrate 2500000, id "1", mime video/avc gives "1280x720, 2.50Mbit,
     * id:1, video/avc". Parts with no value are skipped, and an all-empty result becomes
     * "unknown".
     */
    private static String buildTrackName(Format format) {
        String str;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            str = joinWithSeparator(joinWithSeparator(joinWithSeparator(buildResolutionString(format),
                    buildBitrateString(format)), buildTrackIdString(format)),
                    buildSampleMimeTypeString(format));
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            str =
                    joinWithSeparator(
                            joinWithSeparator(
                                    joinWithSeparator(
                                            joinWithSeparator(buildLanguageString(format), buildAudioPropertyString(format)),
                                            buildBitrateString(format)),
                                    buildTrackIdString(format)),
                            buildSampleMimeTypeString(format));
        } else {
            str =
                    joinWithSeparator(
                            joinWithSeparator(
                                    joinWithSeparator(buildLanguageString(format), buildBitrateString(format)),
                                    buildTrackIdString(format)),
                            buildSampleMimeTypeString(format));
        }
        return str.length() == 0 ? "unknown" : str;
    }

    private static String buildResolutionString(Format format) {
        // Either dimension unset gives an empty string, and the join then drops it.
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE ? ""
                : format.width + "x" + format.height;
    }

    private static String buildAudioPropertyString(Format format) {
        return format.channelCount == Format.NO_VALUE || format.sampleRate == Format.NO_VALUE ? ""
                : format.channelCount + "ch, " + format.sampleRate + "Hz";
    }

    private static String buildLanguageString(Format format) {
        // The undetermined code "und" is treated like a missing language.
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? ""
                : format.language;
    }

    private static String buildBitrateString(Format format) {
        // Divides by one million with two decimals and Locale.US, so 2500000 becomes "2.50Mbit"
        // with a dot whatever the device locale.
        return format.bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    private static String joinWithSeparator(String first, String second) {
        // Skips empty sides so no stray ", " appears: ("", "a") gives "a", and ("a", "b") gives
        // "a, b".
        return first.length() == 0 ? second : (second.length() == 0 ? first : first + ", " + second);
    }

    private static String buildTrackIdString(Format format) {
        // Null id yields an empty part; otherwise prefixed with "id:".
        return format.id == null ? "" : ("id:" + format.id);
    }

    private static String buildSampleMimeTypeString(Format format) {
        return format.sampleMimeType == null ? "" : format.sampleMimeType;
    }

}
