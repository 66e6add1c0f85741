package at.valvanix.amliebstenimmer.data.source.local;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

/**
 * One oven program of the programs file (res/raw/programs.json); durations are in seconds.
 */
class ProgramEntity implements ProgramItem {

    private int index;
    private String title;
    private int duration;
    private int postBakingDuration;

    @Override
    public String toolbarTitle() {
        return hasTextTitle() ? title : ReschApplication.get().getString(R.string.program_number_title, title);
    }

    @Override
    public String title() {
        return title;
    }

    /**
     * @return false for a title of digits only, which is shown as a program number
     */
    @Override
    public boolean hasTextTitle() {
        return !title.matches("\\d+");
    }

    @Override
    public int duration() {
        return duration;
    }

    @Override
    public int postBakingDuration() {
        return postBakingDuration;
    }

    @Override
    public String displayDuration() {
        return ReschApplication.get().getString(R.string.program_duration, duration / 60);
    }

    @Override
    public int programIndex() {
        return index;
    }
}
