/*
 * Orders members by their point sum for the selected year, highest first, by swapping the compared
 * operands.
 */
package dorvidex.cz.assistants.model;

import java.util.Comparator;

import dorvidex.cz.assistants.Data;

public class MemberPointsComparator implements Comparator<Member> {
    @Override
    public int compare(Member o1, Member o2) {
        return o2.getSumOfPoints(Data.getSelectedYear()).compareTo(o1.getSumOfPoints(Data.getSelectedYear()));
    }
}
