/**
 * Pairs an item space with a polarity flag, and both take part in equality and hashing; the
 * different multipliers 821 and 823 usually give a space and its negation different hash codes.
 */
class AndOrSpaceInput  {
    ItemSpace space;
    boolean isPositive;

    public String toString(){
        return (isPositive?"":"!")+space;
    }

    public int hashCode() {
        return space.hashCode()*(isPositive?821:823);
    }


    AndOrSpaceInput(ItemSpace space, boolean  isPositive) {
        this.space=space;
        this.isPositive=isPositive;
    }

    public boolean equals(Object o) {
        if(!(o instanceof AndOrSpaceInput)) return false;
        AndOrSpaceInput input=(AndOrSpaceInput)o;
        return input.isPositive==this.isPositive
            && input.space.equals(this.space);
    }
}
