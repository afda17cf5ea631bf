/*
 * Holds a list of item-space inputs, each with a polarity, and combines them as an AND or OR node,
 * with the kind chosen by the subclass. optimize first calls minimize, which folds nested nodes
 * that can merge into this node's own input list. It then unwraps chains of single-input nodes,
 * and a negated result becomes the opposite node kind with every input inverted. If the result is
 * still an AND/OR node, its inputs are sorted by ascending getMaxDiff and the subclass checks
 * them. minimize replaces this node's inputs, so optimize changes the node it is called on.
 */
import java.io.IOException;

// todo: *all* operations depend on inputs, and not on any properties.
abstract  class AndOrSpace extends VirtualItemSpace {
	static final boolean MINIMIZE=true;
    // note: inputVector is hashed.
    AndOrSpaceInputVector inputs = new AndOrSpaceInputVector();

    /**
     * Recursion limit for addToFlattenedInputs; a node reachable from itself would otherwise
     * recurse without end.
     */
    static final int MAX_DEPTH = 10;


    abstract void checkInputsForValidity();

    AndOrSpaceInput inputAt(int i) {
        return (AndOrSpaceInput) inputs.elementAt(i);
    }
    ItemSpace spaceAt(int i) {
        return inputs.spaceAt(i);
    }


    AndOrSpace add(ItemSpace space) {
        return add(space, true);
    }

    AndOrSpace add(ItemSpace space,  boolean isPositive) {
        inputs.addElement(space, isPositive);
        return this;
    }

    void setInputAt(AndOrSpaceInput in, int i) {
        inputs.setElementAt(in, i);
    }

    public int hashCode() {
        return inputs.hashCode();
    }
    int size() {
        return inputs.size();
    }


    /**
     * Takes the plain mean of the inputs' proportions and ignores polarity, so inputs of 0.2 and
     * 0.6 give 0.4; with no inputs it returns 0 rather than dividing by zero.
     */
    public double getProportion(Cu cu, int pl) throws IOException{
        if(size()==0) return 0;

        double d=0;
        for(int i=0; i<size(); i++) d+=spaceAt(i).getProportion(cu,pl);
        return d/size();

    }

    /**
     * Only an AND/OR result is sorted and checked; a single plain input is returned as it is.
     */
    ItemSpace optimize() throws IOException {
        ItemSpace space=minimize();
        if(space instanceof AndOrSpace) {
            ((AndOrSpace)space).sortInputs();
            ((AndOrSpace)space).checkInputsForValidity();
        }
        return space;
    }

    static void print(Object o) {
        System.out.println(o);
    }



    int nPositiveInputs() {
        int n=0;
        for(int i=0; i<size(); i++) {
            if(isPositiveAt(i)) n++;
        }
        return n;
    }
    
    /**
     * Flattens first, then follows single-input chains and flips polarity on each negated hop. For
     * example, a node whose only input is !Or[A,B] ends with isPositive false and returns
     * And[!A,!B].
     */
    private ItemSpace minimize() {
        AndOrSpaceInputVector flattenedInputs=new AndOrSpaceInputVector();

        AndOrSpace aos=null;
        // Flattening starts with positive polarity and merges children of this node's own kind.
        addToFlattenedInputs(flattenedInputs, this instanceof AndSpace, true, 0);
        inputs=flattenedInputs;

        boolean isPositive=true;
        ItemSpace space=this;
        while(true) {
            if(!(space instanceof AndOrSpace)) {
                // The chain ended on a plain space reached through an odd number of negations,
                // which this form cannot express.
                if(!isPositive) throw new IllegalArgumentException("There is only one input, so it must be positive");
                return space;
            }
            aos=(AndOrSpace)space;
            if(aos.size()==0) throw new IllegalArgumentException("There are no inputs");
            if(aos.size()!=1) break;
            if(!aos.isPositiveAt(0)) isPositive= !isPositive;
            space=aos.spaceAt(0);
        }

        if(isPositive) return aos;
        // negated: swap AND/OR and invert each input
        AndOrSpace aos2;
        if(aos instanceof AndSpace) aos2=new OrSpace();
        else aos2=new AndSpace();

        for(int i=0; i<aos.size(); i++) {
            aos2.add(aos.spaceAt(i), !aos.isPositiveAt(i));
        }

        return aos2;
    }

    // XXX isFlatteningAnd terrible abstraction
    // this function takes something like!
    //  (A+(B+(C&(D+(E+(F&G))))))
    // and converts it to
    // (A+B+C&(D+E+(F&G)))
    private void addToFlattenedInputs(AndOrSpaceInputVector flattenedInputs, boolean isFlatteningAnd, boolean isPositive, int depth) {
        if(depth>MAX_DEPTH) throw new IllegalArgumentException("Nested too deeply or looped:\r\n"+
                                                               "the maximum depth is "+MAX_DEPTH+".");
        int len=size();
        for(int i=0; i<len; i++) {
            ItemSpace input=spaceAt(i);
            // A plain input keeps its polarity if the parent path is positive and flips it
            // otherwise, since == on booleans acts as XNOR.
            if(!(input instanceof AndOrSpace)) flattenedInputs.addElement(input,isPositiveAt(i)==isPositive);
            else {
                AndOrSpace ao=(AndOrSpace)input;
                // An empty child is printed and dropped, not added.
                if(ao.size()==0) {
                    print("**empty** ao="+ao);
                } else if(ao.size()==1 || (ao instanceof AndSpace)==isPositiveAt(i)==isFlatteningAnd) {
                    ao.addToFlattenedInputs(flattenedInputs, isFlatteningAnd,
                                            isPositiveAt(i)==isPositive, depth+1);
                } else {
                    flattenedInputs.addElement(ao,isPositiveAt(i)==isPositive);
                }
            }
        }
    }



    /**
     * Selection sort by ascending getMaxDiff of the whole range. Negated inputs get
     * Long.MAX_VALUE, so they end up after every positive input. maxDiff is swapped along with the
     * inputs so the two stay aligned.
     */
    private void sortInputs() throws IOException {
        int size=size();


        long maxDiff[]=new long[size];

        for(int i=0; i<size; i++) {
            if(isPositiveAt(i)) {
                maxDiff[i]=spaceAt(i).getMaxDiff(Cu.alloc(), Cu.alloc().append(Long.MAX_VALUE));
            } else {
                maxDiff[i]=Long.MAX_VALUE;
            }
        }

        for(int i=0; i<size-1; i++) {
            int least=i;
            for(int j=i+1; j<size; j++) {
                if(maxDiff[j]<maxDiff[least]) least=j;
            }

            long temp=maxDiff[least];
            maxDiff[least]=maxDiff[i];
            maxDiff[i]=temp;

            AndOrSpaceInput in=inputAt(least);
            setInputAt(inputAt(i), least);
            setInputAt(in, i);
        }
    }




    boolean isPositiveAt(int i) {
        return inputs.isPositiveAt(i);
    }
}
