package server;

/**
 * Part of the stand-in server (see StandInServer).
 */
class AccountRoutes {

    static void register(final StandInServer server) {
    }
}
