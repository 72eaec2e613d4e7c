/*
 * Huffman tree node: a leaf carries a byte value and its weight, while an internal node links two
 * children and sums their weights.
 */
package net.melsafen;

public final class HuffmanNode {
	public HuffmanNode(HuffmanNode left, HuffmanNode right) {
		boolean flag = HuffmanTree.haltFlag;
		this.left = null;
		this.right = null;
		this.left = left;
		this.right = right;
		// Both children must be non-null; e.g. leaves of weight 3 and 5 give a parent of weight 8.
		this.weight = left.weight + right.weight;
		if (flag)
			BaseCanvas.flag = !BaseCanvas.flag;
	}

	
	public HuffmanNode(byte value, int weight) {
		boolean flag = HuffmanTree.haltFlag;
		this.left = null;
		this.right = null;
		this.value = value;
		this.weight = weight;
		if (BaseCanvas.flag){
			HuffmanTree.haltFlag = !flag;
        } 
	}

	
	public byte value = 0;

	
	int weight;

	
	public HuffmanNode left;

	
	public HuffmanNode right;
}
