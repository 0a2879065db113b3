/*
 * Recomputes fast-scroll slider visibility, position and size for a RecyclerView on each scroll
 * event and stores them in a shared ScrollState. Each axis shows only when its content range
 * exceeds its track and the track is at least minLength. If neither shows, the state is reset to
 * 0; otherwise states 0 and 1 become 1.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

public final class FastScrollListener extends RecyclerView.OnScrollListener {

    public final ScrollState slider;

    public FastScrollListener(ScrollState slider) {
        this.slider = slider;
    }

    @Override
    public final void onScrolled(RecyclerView rv, int dx, int dy) {
        int xOffset = rv.computeHorizontalScrollOffset();
        int yOffset = rv.computeVerticalScrollOffset();

        ScrollState scrollState = slider;

        int minLength = scrollState.minLength;
        int verticalRange = scrollState.recyclerView.computeVerticalScrollRange();
        int verticalLength = scrollState.verticalTrackLength;
        // Example: range 2000, track 500, minLength 48 shows the slider; range 400 with the same
        // track hides it.
        scrollState.verticalVisible = verticalRange - verticalLength > 0 && verticalLength >= minLength;
        int horizontalRange = scrollState.recyclerView.computeHorizontalScrollRange();
        int horizontalLength = scrollState.horizontalTrackLength;

        boolean horizontalVisible = horizontalRange - horizontalLength > 0 && horizontalLength >= minLength;
        scrollState.horizontalVisible = horizontalVisible;
        boolean verticalVisible = scrollState.verticalVisible;

        if (!verticalVisible && !horizontalVisible) {
            if (scrollState.stateFlag != 0) {
                scrollState.setState(0);
            }
            return;
        }
        if (verticalVisible) {
            float f = verticalLength;
            // The offset maps the scroll position plus half a track onto the track: track 500,
            // range 2000, yOffset 1000 gives (250 + 1000) * 500 / 2000 = 312. The length is track
            // squared over range in integer math, capped at the track: 500 * 500 / 2000 = 125.
            scrollState.verticalOffset =
                    (int) ((f / 2.0f + yOffset) * f / verticalRange);
            scrollState.verticalSliderLength = Math.min(
                    verticalLength, verticalLength * verticalLength / verticalRange);
        }
        if (scrollState.horizontalVisible) {
            float f = horizontalLength;
            scrollState.horizontalOffset = (int) (
                    (f / 2.0f + xOffset) * f / horizontalRange);
            scrollState.horizontalSliderLength = Math.min(horizontalLength,
                    horizontalLength * horizontalLength / horizontalRange);
        }
        // States above 1 are left as they are, so scrolling does not override them.
        int stateFlag = scrollState.stateFlag;
        if (stateFlag == 0 || stateFlag == 1) {
            scrollState.setState(1);
        }
    }
}
