package unnamed;

/**
 * Marker type of PluginMapHolder's public constructor; callers pass null.
 */
final class PluginFactory
{
}
