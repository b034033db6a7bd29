package org.obredor.maps;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This collection stores a hierarchical objectarray-map structure backed by {@link java.util.HashMap}
 *
 * Each consecutive collection holds at each level of the hierarchy. So the first level collection has one entry for every distinct object[0].
 * Every entry of the first collection points to another {@link org.obredor.maps.ObjectArrayMapStore}
 * with all the second objects of your arrays (and so on).
 *
 *
 * One drawback is that all your objectarrays must be of the same length to work properly.
 *
 * @see java.util.HashMap
 * @see org.obredor.maps.ObjectArrayMapStore
 */

public class ObjectArrayMapStore{
    /**
     * Small initial capacity because each level's map usually holds few keys.
     */
    private static final int initialCapacity = 2;
    private HashMap store = new HashMap(initialCapacity);

    /**
     * @param objArray  The array to extract the values to be stored  @return The value overriden
     */
    public Object put(Object[] objArray, Object value ){
        return put(objArray,0, value);
    }


    /**
     * @param objArray  The array to extract the values to be stored
     * @param weAreAt   The index of the arrays element that is now used as the key
     * @return The value overriden
     */
    protected Object put(Object[] objArray, int weAreAt, Object value ){
        // All arrays used with one store must have the same length; a shorter array would read a
        // subtree as a value and a longer one would cast a value to ObjectArrayMapStore and fail.
        // An empty array throws an index exception.
        Object currentKey= objArray[weAreAt];// get the current element as key
        int len=objArray.length; // get array len
        // The last element keys the value itself. Example: put({a,b},v) stores v under b in the
        // child store reached through a.
        if(len==weAreAt+1)
            // reached array end -> store the value here
            return store.put(currentKey, value);

        // Intermediate levels are created on demand, so a put never fails for a missing path.
        ObjectArrayMapStore currentDeepthStore= (ObjectArrayMapStore)store.get(currentKey); // get pointed deapth level
        if(currentDeepthStore==null){
            currentDeepthStore = new ObjectArrayMapStore(); // empty -> new
            store.put(currentKey, currentDeepthStore); // add to current hashmap (this)
        }
        return currentDeepthStore.put(objArray, weAreAt+1, value); // go for next deepth

    }


    /**
     * @param objArray  The array to extract the values to be stored
     * @return The value overriden
     */
    public Object remove(Object[] objArray){
        return remove(objArray,0);
    }


    /**
     * @param objArray  The array to extract the values to be stored
     * @param weAreAt   The index of the arrays element that is now used as the key
     * @return The value overriden
     */
    protected Object remove(Object[] objArray, int weAreAt){
        Object currentKey= objArray[weAreAt];// get first key
        int len=objArray.length; // get array len
        if(len==weAreAt+1)
            // reached array end -> remove the value here
            return store.remove(currentKey);

        ObjectArrayMapStore currentDeepthStore= (ObjectArrayMapStore)store.get(currentKey); // get pointed deapth level
        // A missing path means nothing is stored, so null is returned, the same as for a missing
        // last key.
        if(currentDeepthStore==null) return null; //not found

        Object value=currentDeepthStore.remove(objArray, weAreAt+1); // go for next deepth

        // Empty child stores are dropped on the way back up, so no branch is left without values
        // and the child count of every level stays accurate.
        if(currentDeepthStore.thisNodesChildCount()==0) // garbage collect
           store.remove(currentKey);

        return value;
    }


    /**
     * @param objArray  The array to extract the values to be stored
     *
     */
	 public Object get( Object[] objArray ){
	        return get(objArray,0);
	    }
    /**
     * @param objArray  The array to extract the values to be stored
     * @param weAreAt   The index of the arrays element that is now used as the key
     *
     */
    protected Object get(Object[] objArray, int weAreAt){
        // Returns null both when the path is missing and when null was stored.
        Object currentKey = objArray[weAreAt];// get first key
        int len=objArray.length; // get array len
        if(len==weAreAt+1) // reached array end -> read the value here
            return store.get(currentKey);
        ObjectArrayMapStore currentDeepthStore= (ObjectArrayMapStore)store.get(currentKey); // get pointed deapth level
        if(currentDeepthStore==null) return null;
        return currentDeepthStore.get(objArray,weAreAt+1);

    }


    protected int thisNodesChildCount(){
        return store.size();
    }

    /**
     * Outputs to console, the hierarchy(tree) structure of this Store.
     * 
     * @param prefix the prefix used to indicade the deepth level.
     */
    public void dump(String prefix ){

            // Assumes non-null keys and values, since toString and getClass are called on them; a
            // stored ObjectArrayMapStore value would be printed as a subtree.
            Iterator it= store.keySet().iterator();
            while(it.hasNext()){
                Object key =it.next();
                System.out.print(prefix + key.toString());
                Object value= store.get(key);
                Class c =value.getClass();
                if(c==ObjectArrayMapStore.class){
                    System.out.println();
                    ((ObjectArrayMapStore)value).dump(prefix+"\t");
                }
                else
                    System.out.println("["+value.toString()+"]");

            }

    }


    /**
     * Returns the live map, so changes through it affect this store directly.
     */
    public HashMap getStore() {
        return store;
    }
}
