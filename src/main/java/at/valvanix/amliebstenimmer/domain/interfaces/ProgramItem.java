/*
 * Read-only contract for a program: titles, durations, duration text for display, and index.
 */
package at.valvanix.amliebstenimmer.domain.interfaces;

public interface ProgramItem {

    String toolbarTitle();

    String title();

    boolean hasTextTitle();

    int duration();

    int postBakingDuration();

    String displayDuration();

    int programIndex();
}
