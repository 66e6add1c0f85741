/*
 * Answers program requests from the JSON list bundled with the app. Each request parses the whole
 * file again through readPrograms and hands one result to the callback before returning. An
 * unreadable or malformed file becomes a 500 error instead of an exception.
 */
package at.valvanix.amliebstenimmer.data.source.local;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.data.ReschRepository;
import at.valvanix.amliebstenimmer.data.source.ReschDataSource;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the oven's programs from the programs file that ships with the app (res/raw/programs.json).
 */
public class ReschLocalDataSource implements ReschDataSource {

    @Override
    public void loadProgramms(final ReschRepository.OnListResult<ProgramItem> callback) {
        final ReschRepository.ResultBuilder<ProgramItem> builder = new ReschRepository.ResultBuilder<>();
        try {
            builder.with(readPrograms());
        } catch (IOException | JsonParseException e) {
            builder.withError(500, e.getMessage());
        }
        callback.onResult(builder.listResult());
    }

    @Override
    public void getProgrammByIndex(final int id, final ReschRepository.OnSingleResult<ProgramItem> callback) {
        // Starts as a 404, so an index that no program has is reported as not found.
        ReschRepository.ResultBuilder<ProgramItem> builder = new ReschRepository.ResultBuilder<>();
        builder.withError(404, "No program with index " + id);
        try {
            for (ProgramItem program : readPrograms()) {
                if (program.programIndex() == id) {
                    // A fresh builder drops the 404. If several programs share one index, the last
                    // one in the file wins.
                    builder = new ReschRepository.ResultBuilder<ProgramItem>().with(program);
                }
            }
        } catch (IOException | JsonParseException e) {
            builder.withError(500, e.getMessage());
        }
        callback.onResult(builder.singleResult());
    }

    private List<ProgramItem> readPrograms() throws IOException {
        // The TypeToken carries the generic list type that Gson needs to build ProgramEntity
        // objects, and the copy into an ArrayList makes it a List of ProgramItem. The reader is
        // closed on every path.
        try (Reader reader = new InputStreamReader(ReschApplication.get().getResources()
                .openRawResource(R.raw.programs), StandardCharsets.UTF_8)) {
            return new ArrayList<>(new Gson().<List<ProgramEntity>>fromJson(reader,
                    new TypeToken<List<ProgramEntity>>() {}.getType()));
        }
    }
}
