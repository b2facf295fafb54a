/*
 * Decides whether a menu item should be separated by checking it against a list of rules. A match
 * on any rule means the item is separated; with no rules, nothing is separated.
 */
package com.evsario.odp.beeline.ui.view.card.separate;

import com.evsario.ussdmenu.data.MenuItem;

import java.util.ArrayList;

public class SeparateBlockChecker {

    public interface SeparateRule {
        boolean check(MenuItem menuItem);
    }

    private ArrayList<SeparateRule> separateRules = new ArrayList<>();

    public void addRule(SeparateRule rule) {
        this.separateRules.add(rule);
    }

    public boolean isSeparated(MenuItem menuItem) {
        boolean separate = false;
        // Rules run in the order they were added, and checking stops at the first rule that
        // returns true.
        for (int i=0; i<separateRules.size(); i++) {
            boolean ruleCondition = separateRules.get(i).check(menuItem);
            if (ruleCondition) {
                separate = true;
                break;
            }
        }
        return separate;
    }

}
