package androidx.fragment.app;

/** Stand-in for androidx's obfuscated back-stack record: a transaction on the real FragmentManager. */
public class a {
    private final FragmentTransaction transaction;

    public a(FragmentManager fm) {
        transaction = fm.beginTransaction();
    }

    public void e(int containerViewId, Fragment fragment, String tag, int op) {
        if (op != 1) {
            throw new IllegalArgumentException("Unsupported op " + op);
        }
        transaction.add(containerViewId, fragment, tag);
    }

    public void g(Fragment fragment) {
        transaction.remove(fragment);
    }

    public int d(boolean allowStateLoss) {
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
