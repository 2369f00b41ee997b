/*
 * Builds color lists that switch between two colors depending on the view's selected and pressed
 * states.
 */
package app.theme;

import android.content.res.ColorStateList;

import java.util.ArrayList;
import java.util.List;

public class ColorStateLists {

    public static ColorStateList selectorForSelected(int color1, int color2) {
        // ColorStateList picks the first spec that the view state matches. The negated attribute
        // matches any view that is not selected, so color1 applies when selected and color2
        // otherwise.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected},
                new int[] { -android.R.attr.state_selected}
        };
        int[] colors = new int[] {
                color1,
                color2
        };
        return new ColorStateList(states, colors);
    }

    public static ColorStateList selectorWithPressed(int normal, int active) {

        List<int[][]> list = new ArrayList<>();
        list.add(new int[][]{new int[]{android.R.attr.state_selected}});
        list.add(new int[][]{new int[]{android.R.attr.state_pressed}});
        // The empty spec matches every state, so it must stay last or it would hide the selected
        // and pressed entries.
        list.add(new int[][]{new int[]{}});

        List<Integer> listColor = new ArrayList<>();
        listColor.add(active);
        listColor.add(active);
        listColor.add(normal);


        int[][] stateSpecs = new int[list.size()][];
        int[] colors = new int[list.size()];
        // Entry i pairs the first spec in list i with color i: selected gives active, pressed
        // gives active, and anything else gives normal.
        for (int i = 0; i < list.size(); ++i) {
            stateSpecs[i] = list.get(i)[0];
            colors[i] = listColor.get(i);
        }

        return new ColorStateList(stateSpecs, colors);
    }
}
