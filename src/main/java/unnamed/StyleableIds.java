package unnamed;

/**
 * Each index constant is a position in the array whose name it prefixes.
 */
public final class StyleableIds {

	public static final int Theme_Preference_radioGroupPreferenceStyle = 0;
	public static final int RadioGroupPreference_entryValue = 0;
	public static final int RadioGroupPreference_groupKey = 1;
	public static final int VolumeBarPreference_maxValue = 0;
	public static final int VolumeBarPreference_causeKBDCreate = 1;
	public static final int VolumeBarPreference_leftLabel = 2;
	public static final int VolumeBarPreference_rightLabel = 3;
	public static final int PixelPreference_entries = 0;
	public static final int PixelPreference_entryValues = 1;
	/**
	 * Array order must match the index constants. Reordering entries makes lookups read the wrong
	 * attribute.
	 */
	public static final int[] Theme_Preference = {
		0x7f010004
	};
	public static final int[] RadioGroupPreference = {
		0x7f010005, 0x7f010006
	};
	public static final int[] VolumeBarPreference = {
		0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a
	};
	public static final int[] PixelPreference = {
		0x7f01000b, 0x7f01000c
	};
	
	public static final int CandidateView_candidateViewStyle = 0;
	public static final int CandidateView_columns = 1;
	public static final int CandidateView_rows = 2;
	public static final int CandidateView_tag = 3;
	/**
	 * Four entries, addressed by CandidateView indexes 0 to 3.
	 */
	public static final int[] CandidateView = {
		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
	};
	
	public static final int GuideAction_guideActionCode = 0;
	public static final int GuideAction_guideActionType = 1;
	public static final int GuideAction_guideActionEnd = 2;
	public static final int GuideAction_guideActionAuto = 3;
	public static final int GuideAction_guideActionDownDelay = 4;
	public static final int GuideAction_guideActionUpDelay = 5;
	public static final int GuideAction_guideActionMsg = 6;
	public static final int GuideAction_guideActionGuideEnd = 7;
	/**
	 * Eight entries, matching GuideAction indexes 0 to 7.
	 */
	public static final int[] GuideAction = {
		0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020
	};
	
	public static final int SohuOverlayView_gestureStrokeWidth = 0;
	public static final int SohuOverlayView_gestureColor = 1;
	public static final int SohuOverlayView_uncertainGestureColor = 2;
	public static final int SohuOverlayView_fadeOffset = 3;
	public static final int SohuOverlayView_fadeDuration = 4;
	public static final int SohuOverlayView_gestureStrokeType = 5;
	public static final int SohuOverlayView_gestureStrokeLengthThreshold = 6;
	public static final int SohuOverlayView_gestureStrokeSquarenessThreshold = 7;
	public static final int SohuOverlayView_gestureStrokeAngleThreshold = 8;
	public static final int SohuOverlayView_eventsInterceptionEnabled = 9;
	public static final int SohuOverlayView_fadeEnabled = 10;
	public static final int SohuOverlayView_orientation = 11;
	/**
	 * Twelve entries, matching SohuOverlayView indexes 0 to 11. Adding an attribute means
	 * extending both the array and the index list.
	 */
	public static final int[] SohuOverlayView = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
		0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018
	};
	
	/**
	 * Empty, so no index can be read from it.
	 */
	public static final int ViewfinderView[] = {};
}
