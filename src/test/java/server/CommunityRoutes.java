package server;

/**
 * Part of the stand-in server (see StandInServer).
 */
class CommunityRoutes {

    static void register(final StandInServer server) {
    }
}
