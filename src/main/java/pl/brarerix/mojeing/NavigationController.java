package pl.brarerix.mojeing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the native screens shown in one container. The fragment on top is shown; those below
 * it are detached, so they take no events and their views are made again when a pop brings them
 * back.
 */
public class NavigationController {

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Fragment> stack = new ArrayList<>();

    /**
     * Fragments that the FragmentManager restored from savedState are removed, so a recreated
     * activity starts again from the root alone.
     */
    public NavigationController(Bundle savedState, FragmentManager fragmentManager, int containerId,
                                List<Fragment> rootFragments, int rootIndex) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        Fragment root = rootFragments.get(rootIndex);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (savedState != null) {
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored != null && restored.getId() == containerId) {
                    transaction.remove(restored);
                }
            }
        }
        transaction.add(containerId, root);
        commit(transaction);
        stack.add(root);
    }

    public void push(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.detach(peek());
        transaction.add(containerId, fragment);
        commit(transaction);
        stack.add(fragment);
    }

    /**
     * The root is never popped.
     */
    public void pop() {
        if (stack.size() > 1) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(stack.remove(stack.size() - 1));
            transaction.attach(peek());
            commit(transaction);
        }
    }

    public void popToRoot() {
        if (stack.size() > 1) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            while (stack.size() > 1) {
                transaction.remove(stack.remove(stack.size() - 1));
            }
            transaction.attach(peek());
            commit(transaction);
        }
    }

    /**
     * @return the fragment on top; the root once nothing else is pushed
     */
    public Fragment peek() {
        return stack.get(stack.size() - 1);
    }

    public int size() {
        return stack.size();
    }

    private void commit(FragmentTransaction transaction) {
        // Answers from the server may arrive after onSaveInstanceState; the stack is rebuilt from
        // the root on recreation anyway, so the state loss is harmless.
        transaction.commitAllowingStateLoss();
    }
}
