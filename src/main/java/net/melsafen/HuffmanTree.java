/*
 * Builds a Huffman tree from 256 byte frequencies. buildLeaves makes a weight-sorted Vector of
 * leaves, and buildTree repeatedly merges the two lightest nodes until one root remains;
 * HuffmanInputStream walks that root to decode. Index i of frequencies stands for byte value i -
 * 128, so frequencies[0] is byte -128 and frequencies[255] is 127.
 */
package net.melsafen;

import java.util.Vector;

public final class HuffmanTree {
    private int[] frequencies;
    private Vector nodes;
    public HuffmanNode root;
    public static boolean haltFlag;

    public HuffmanTree(int[] frequencies) {
        this.frequencies = frequencies;
        // Must run before buildTree, which reads nodes.
        this.buildLeaves();
        this.root = this.buildTree();
    }

    // Creates one leaf per byte value, kept sorted by ascending weight.
    private Vector buildLeaves() {
        boolean flag = haltFlag;
        this.nodes = new Vector();

        // frequencies needs at least 256 entries.
        for (int i = 0; i < 256; i++) {
            boolean inserted = false;
            if (!flag) {
                for (int j = 0; j < this.nodes.size() && !inserted; j++) {
                    // The strict comparison inserts a leaf after any existing leaves of equal
                    // weight, so ties keep ascending byte order, and the tree shape depends on
                    // that order.
                    if (((HuffmanNode) this.nodes.elementAt(j)).weight > this.frequencies[i]) {
                        this.nodes.insertElementAt(new HuffmanNode((byte) (i - 128), this.frequencies[i]), j);
                        inserted = true;
                    }
                }
            }
            if (!inserted) {
                this.nodes.addElement(new HuffmanNode((byte) (i - 128), this.frequencies[i]));
            }
            if (flag) {
                break;
            }
        }

        return this.nodes;
    }

    private HuffmanNode buildTree() {
        boolean flag = haltFlag;
        Vector queue = new Vector();

        // Copies into a separate queue, so nodes still holds only the leaves after merging.
        for (int i = 0; i < this.nodes.size(); i++) {
            queue.addElement(this.nodes.elementAt(i));
            if (flag) {
                return (HuffmanNode) queue.elementAt(0);
            }
        }

        // Repeatedly merges the two lightest nodes, keeping the queue sorted by weight.
        while (queue.size() > 1) {
            HuffmanNode first = (HuffmanNode) queue.elementAt(0);
            queue.removeElementAt(0);
            HuffmanNode second = (HuffmanNode) queue.elementAt(0);
            queue.removeElementAt(0);
            HuffmanNode parent = new HuffmanNode(first, second);
            if (flag) {
                return parent;
            }

            boolean inserted = false;
            for (int j = 0; j < queue.size() && !inserted; j++) {
                // The strict comparison places the new parent after nodes of equal weight. For 256
                // leaves, the loop performs 255 merges.
                if (((HuffmanNode) queue.elementAt(j)).weight > parent.weight) {
                    queue.insertElementAt(parent, j);
                    inserted = true;
                }
            }
            if (!inserted) {
                queue.addElement(parent);
            }
            if (flag) {
                break;
            }
        }

        return (HuffmanNode) queue.elementAt(0);
    }
}
