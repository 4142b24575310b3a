/*
 * Tabs of the car screen, one constant per top-level section.
 */
package app.car;

public enum CarTab {
   LIVE,
   RECOMMEND,
   SEARCH,
   HISTORY,
   SETTINGS;
}
