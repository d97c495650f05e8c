package unnamed;

/**
 * BackgroundService's lock object (getLock), given to its queue workers.
 */
public class ServiceState {
}
