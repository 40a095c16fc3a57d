/*
 * Scores each element of a Hashtable (by its value, storing the key) or a String array with an
 * Evaluator, and keeps the nbr highest positive scores in descending order, with their items in
 * values at matching positions. Results are final once the constructor returns; both arrays are
 * null when nothing scored above zero or the evaluator was already cancelled.
 */
package SyviVel;

import java.util.Enumeration;
import java.util.Hashtable;

public class SearchFor {
    Object list;
    Evaluator ev;
    int[] amt;
	Object[] values;
    int nbrInserts = 0;

    public boolean cancelled() { return ev.cancelled; }
	
    public SearchFor(Evaluator ev, Object list, int nbr) {
        amt = new int[nbr];
        values = new Object[nbr];
        this.ev = ev;
		this.list = list;
		int i, z;

		if (ev.cancelled) {
			amt = null;
			values = null;
			return;
		}
		
		z = -1;
		if (list instanceof Hashtable) {
			Hashtable ht = (Hashtable)list;
			Enumeration keys = ht.keys();

			for (i = 0; i < ht.size(); i++) {
				Object key = keys.nextElement();
				z = ev.evaluate(ht.get(key));
				if (z > 0) {
					for (int j = 0; j < nbr; j++) {
						// Takes the first slot with a lower score, so equal scores keep their
						// earlier order; e.g. amt [9,5,0] and z 7 inserts at index 1.
						if (amt[j] < z) {
							insert(j, z, key);
							break;
						}
					}
				}
			}
		}
		else if (list instanceof String[]) {
			String[] strs = (String[])list;
			for (i = 0; i < strs.length; i++) {
				z = ev.evaluate(strs[i]);
				if (z > 0) {
					for (int j = 0; j < nbr; j++) {
						if (amt[j] < z) {
							insert(j, z, strs[i]);
							break;
						}
					}
				}
			}
		}
		else {
			System.err.println("Unknown list type: "+list);
		}
		
		//  Trim the array sizes down to the actual number inserted
		if (nbrInserts == 0) {
			amt = null;
			values = null;
		}
		else if (nbrInserts < nbr) {
			int[] a = new int[nbrInserts];
			Object[] v = new Object[nbrInserts];
			System.arraycopy(amt, 0, a, 0, nbrInserts);
			System.arraycopy(values, 0, v, 0, nbrInserts);
			amt = a;
			values = v;
		}
	}

    // Inserts at idx, shifting lower-ranked entries down one place
    private void insert(int idx, int n, Object obj) {
    	int i;
    
    	// When the arrays are full the lowest entry falls off the end.
    	for (i = amt.length-1; i > idx; i--) {
            amt[i] = amt[i-1];
            values[i] = values[i-1];
    	}
    	amt[idx] = n;
    	values[idx] = obj;
		nbrInserts++;
    }

	public Object[] getValues() {
		return values;
	}

	public int[] getAmts() {
		return amt;
    }
}
