/*
 * Declares asynchronous program lookups: the whole list through an OnListResult, or one program by
 * integer index through an OnSingleResult.
 */
package at.valvanix.amliebstenimmer.data.source;

import at.valvanix.amliebstenimmer.data.ReschRepository;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

/**
 * Intended provider of program data
 **/
public interface ReschDataSource {

    void loadProgramms(ReschRepository.OnListResult<ProgramItem> callback);

    void getProgrammByIndex(int id, ReschRepository.OnSingleResult<ProgramItem> callback);
}
