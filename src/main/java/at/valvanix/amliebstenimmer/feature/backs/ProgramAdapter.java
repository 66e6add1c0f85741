/*
 * Feeds the dashboard's program list into a RecyclerView. setData replaces the whole list and
 * redraws it, onBindViewHolder hands one ProgramItem to a holder, and each holder shows the title
 * in either the text or the number layout, plus the duration. A click on a card goes to the
 * ProgramListener given to the adapter, which every holder receives when it is created.
 */
package at.valvanix.amliebstenimmer.feature.backs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ProgramViewHolder> {

    private final static String TAG = "ProgramAdapter";
    /**
     * The adapter owns this list; setData copies the caller's elements into it, so later changes
     * to the caller's list are not seen.
     */
    private final List<ProgramItem> programs = new ArrayList<>();
    private final ProgramListener programListener;

    public ProgramAdapter(ProgramListener programListener) {
        this.programListener = programListener;
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_program, parent, false);
        return new ProgramViewHolder(v, programListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramViewHolder holder, int position) {
        holder.setData(programs.get(position));
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    /**
     * programs must not be null: clear runs first and addAll would then throw, leaving the list
     * empty.
     */
    public void setData(List<ProgramItem> programs) {
        this.programs.clear();
        this.programs.addAll(programs);
        // Every visible row is rebound, since no finer change notification is sent.
        notifyDataSetChanged();
    }

    static class ProgramViewHolder extends RecyclerView.ViewHolder {

        /**
         * The bound fields are non-private so that the binding class in the same package can
         * assign them.
         */
        protected @BindView(R.id.container_program)
        CardView programmContainer;              // program adapter item
        protected @BindView(R.id.out_title)
        TextView titleOut;                       // program name (text titles)
        protected @BindView(R.id.group_text_title)
        Group textTitleGroup;                    // contains program name for text titles
        protected @BindView(R.id.out_title_number)
        TextView numberTitleOut;                 // program name (digit titles)
        protected @BindView(R.id.group_number_title)
        Group numberTitleGroup;                  // contains program name for digit titles
        protected @BindView(R.id.out_duration)
        TextView durationOut;                    // program duration

        private ProgramItem program;             // single program item
        private final ProgramListener programListener;

        public ProgramViewHolder(@NonNull View itemView, ProgramListener listener) {
            super(itemView);
            // Binding must happen before setData, which writes to these views.
            ButterKnife.bind(this, itemView);
            programListener = listener;
        }

        @OnClick(R.id.container_program)
        protected void onClickedItem() {
            // program is null until setData has run; afterwards it forwards the item currently
            // bound, which changes as the holder is recycled.
            programListener.onProgramSelected(program);
        }

        private void setData(ProgramItem program) {

            this.program = program;
            // fill program name: either text or digit
            if (this.program.hasTextTitle()) {
                textTitleGroup.setVisibility(View.VISIBLE);
                numberTitleGroup.setVisibility(View.GONE);
                titleOut.setText(this.program.title());
            } else {
                textTitleGroup.setVisibility(View.GONE);
                numberTitleGroup.setVisibility(View.VISIBLE);
                numberTitleOut.setText(this.program.title());
            }
            // fill duration
            durationOut.setText(this.program.displayDuration());
        }
    }

    public interface ProgramListener {
        void onProgramSelected(ProgramItem program);
    }

}
