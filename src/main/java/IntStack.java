/**
 * Keeps a growable stack of ints in stack[0..n). When full, push grows the capacity to n + n/4 +
 * 1, e.g. 2 to 3, then 4, then 6. pop and peek on an empty stack reset n to 0 and throw
 * ArrayIndexOutOfBoundsException. setCapacity below n drops the top entries.
 */
class IntStack {

  int[] stack = new int[2];
  int n;

  int pop() {
    if (n <= 0) {
      n = 0;
      throw new ArrayIndexOutOfBoundsException();
    }
    return stack[--n];
  }

  void ensureCapacity(int minCap) {
    if (stack.length < minCap) { setCapacity(minCap); }
  }

  void setCapacity(int cap) {
    if (stack.length == cap) { return; }
    if (n > cap) { n = cap; }
    int[] newStack = new int[cap];
    System.arraycopy(stack, 0, newStack, 0, n);
    stack = newStack;
  }

  int peek() {
    if (n <= 0) {
      n = 0;
      throw new ArrayIndexOutOfBoundsException();
    }
    return stack[n - 1];
  }

  void push(int i) {
    if (n >= stack.length) { setCapacity(n + (n >> 2) + 1); }
    stack[n++] = i;
  }

  int intAt(int i) {
    if (i >= n || i < 0) {
      throw new ArrayIndexOutOfBoundsException();
    }
    return stack[i];
  }

  void trimToSize() {
    setCapacity(n);
  }

  int length() { return n; }
}
