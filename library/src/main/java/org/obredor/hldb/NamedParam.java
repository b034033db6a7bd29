package org.obredor.hldb;

/**
 * Defines a 'NamedParam' used in the construction of
 * a hl_sqlcall stored procedure arg list.
 */
public class NamedParam {
    public String name;  /* Name of the parameter */
    public String type;  /* Parameter type */

    public boolean equals(Object o)
    {
        // Two NamedParams are equal when their names match, type ignored; Stack.contains in Sql
        // depends on this. A null argument throws NullPointerException.
        if ( o.getClass() == NamedParam.class ) {
            NamedParam np = (NamedParam) o;
            if (np.name == null) {
                if (name == null) {return true;}
                else {return false;}
            } else {
                // Called only when np.name is non-null; a null own name throws here.
                if ( np.name.compareTo(name) == 0 ) {
                    return(true);
                } else {
                    return(false);
                }
            }
        } else {
            return( super.equals(o) );
        }
    }
}
