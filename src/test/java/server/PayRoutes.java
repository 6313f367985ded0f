package server;

/**
 * Part of the stand-in server (see StandInServer).
 */
class PayRoutes {

    static void register(final StandInServer server) {
    }
}
