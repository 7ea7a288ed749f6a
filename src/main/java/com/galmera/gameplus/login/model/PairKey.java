/*
 * Key for the jump table made of a state number and an operation name. compareTo orders keys by
 * state, then by the operation string, and puts any key above null.
 */
package com.galmera.gameplus.login.model;

class PairKey implements Comparable<PairKey> {
	private int state;
	private String op;
	
	public PairKey(){}
	
	public PairKey(int state, String op) {
		super();
		this.state = state;
		this.op = op;
	}

	@Override
	public String toString() {
		return "PairKey [state = " + state + ", op = " + op + "]";
	}
	
	@Override  
	public int compareTo(PairKey pKey) {   
		if (pKey == null){
			return 1;
		}
		
        if (state < pKey.state){
            return -1;
        }
        if (state > pKey.state){
            return 1;
        }
        return op.compareTo(pKey.op);
	}   

}
