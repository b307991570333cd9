/*
 * Holds the app's package-scoped cloud-to-device messaging permission name as a string constant.
 */
package gr.cytaza.bemydriverdrivers;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "gr.cytaza.bemydriverdrivers.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
