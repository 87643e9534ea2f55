/*
 * Holds the C2D_MESSAGE permission name as a constant.
 */
package dorvidex.cz.assistants;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "dorvidex.cz.assistants.permission.C2D_MESSAGE";

    }
}
