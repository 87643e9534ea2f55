package dorvidex.cz.assistants.model;

/**
 * Contains string representation of event's types as:
 * <br>
 * <code>
 * Events {
 *    event1 {
 *       type: KOLONA
 *    }
 *    event2 {
 *       type: LEKCE
 *      }
 *    event3 {
 *       type: OSTATNI
 *      }
 * }
 * </code>
 */
public enum EventType {
    /**
     * Constant names are matched as text against stored type values, so renaming one breaks that
     * matching.
     */
    LEKCE, KOLONA, OSTATNI
}
