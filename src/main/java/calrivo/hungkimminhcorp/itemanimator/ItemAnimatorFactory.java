package calrivo.hungkimminhcorp.itemanimator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Item animators of the app's lists.
 */
public class ItemAnimatorFactory {

    /**
     * New items slide up into place from one item height below while they fade in.
     */
    public static RecyclerView.ItemAnimator slidein() {
        return new SlideInItemAnimator();
    }

    static class SlideInItemAnimator extends DefaultItemAnimator {

        private final ArrayList<RecyclerView.ViewHolder> pendingSlides = new ArrayList<>();

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            // The fade-in (alpha 0 to 1) and the add bookkeeping stay DefaultItemAnimator's.
            boolean result = super.animateAdd(holder);
            holder.itemView.setTranslationY(holder.itemView.getHeight());
            pendingSlides.add(holder);
            return result;
        }

        @Override
        public void runPendingAnimations() {
            for (RecyclerView.ViewHolder holder : pendingSlides) {
                holder.itemView.animate().translationY(0).setDuration(getAddDuration());
            }
            pendingSlides.clear();
            super.runPendingAnimations();
        }

        @Override
        public void onAddFinished(RecyclerView.ViewHolder item) {
            // Ended, cancelled or finished: the item is left in place.
            pendingSlides.remove(item);
            item.itemView.setTranslationY(0);
        }
    }
}
