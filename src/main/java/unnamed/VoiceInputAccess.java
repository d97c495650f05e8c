package unnamed;

/**
 * Marker type of VoiceRecognitionListener's public constructor; callers pass null.
 */
final class VoiceInputAccess
{
}
