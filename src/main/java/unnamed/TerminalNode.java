/*
 * A job that passes true to its base, attaches to a parent and then decides once whether it is
 * terminal. It walks up parent links while each link is a ChildLinkNode, and it is terminal only
 * if some ancestor reports isTerminal. It always reports that it completes on cancel.
 */
package unnamed;

public class TerminalNode extends BaseJob implements CompletableTask {
    public final boolean terminal;

    public TerminalNode(TaskHandle parent) {
        super(true);
        this.initParent(parent);

        BaseJob nearestParent;
        ChildLink parentLink = this.getParentLink();
        // A link of any other type, or none, counts as having no parent, so the job is not
        // terminal.
        LinkedNode parentNode = parentLink instanceof ChildLinkNode ? (ChildLinkNode) parentLink : null;

        if (parentNode != null) {
            // Walk up the chain of parents until one reports itself terminal.
            BaseJob ancestor = parentNode.getJob();
            while (true) {
                if (ancestor.isTerminal()) {
                    nearestParent = ancestor;
                    break;
                }

                ChildLink ancestorLink = ancestor.getParentLink();
                LinkedNode ancestorNode = ancestorLink instanceof ChildLinkNode ? (ChildLinkNode) ancestorLink : null;
                if (ancestorNode == null) {
                    nearestParent = null;
                    break;
                }
                ancestor = ancestorNode.getJob();
            }

            // Fixed at construction; later changes in ancestors do not change this value.
            this.terminal = nearestParent != null;
        } else {
            this.terminal = false;
        }
    }

    @Override
    public final boolean isTerminal() {
        return this.terminal;
    }

    @Override
    public final boolean completesOnCancel() {
        return true;
    }
}
