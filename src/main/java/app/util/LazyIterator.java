/*
 * Provides a read-only iterator in one of two modes, picked by the constructor. Kind 0 walks a
 * source iterable and skips null and empty strings. Kind 1 produces a seed value, then applies a
 * next function to each previous value until it returns null. state is -2 before the seed, -1 when
 * the next value must be computed, 0 when done and 1 when a value is buffered. hasNext computes
 * ahead and next hands out the buffered value.
 */
package app.util;

import java.util.Iterator;

public final class LazyIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
   public Object nextValue;
   public int state;
   public final Object source;
   public final int kind;

   public LazyIterator(GeneratorSequence getNext) {
      this.kind = 1;
      this.source = getNext;
      this.state = -2;
   }

   public LazyIterator(SourceHolder ctx) {
      this.kind = 0;
      // The iterable is two SourceHolder levels deep: ctx.source's source.
      this.source = ((Iterable)((SourceHolder)ctx.source).source).iterator();
      this.state = -1;
   }

   // Skips null and empty strings.
   public void advanceToNonEmpty() {
      Iterator iterator = (Iterator)this.source;
      while(iterator.hasNext()) {
         Object next = iterator.next();
         String text = (String)next;
         if (text != null && text.length() != 0) {
            this.nextValue = next;
            this.state = 1;
            return;
         }
      }

      this.state = 0;
   }

   public void computeNext() {
      GeneratorSequence sequence = (GeneratorSequence)this.source;
      Object value;
      if (this.state == -2) {
         value = ((kotlin.jvm.functions.Function0)sequence.seedFunction).invoke();
      } else {
         kotlin.jvm.functions.Function1 nextFunction = (kotlin.jvm.functions.Function1)sequence.nextFunction;
         Object previous = this.nextValue;
         // Throws if previous is null. This branch runs only after next returned a non-null value,
         // which kind 1 keeps in nextValue.
         previous.getClass();
         value = nextFunction.invoke(previous);
      }

      this.nextValue = value;
      // A null result ends the sequence. Example: seed 1 and a function x -> x < 3 ? x + 1 : null
      // yield 1, 2, 3.
      this.state = this.nextValue == null ? 0 : 1;
   }

   @Override
   public boolean hasNext() {
      switch(this.kind) {
         case 0:
            if (this.state == -1) {
               this.advanceToNonEmpty();
            }

            return this.state == 1;
         default:
            if (this.state < 0) {
               this.computeNext();
            }

            return this.state == 1;
      }
   }

   @Override
   public Object next() {
      switch(this.kind) {
         case 0:
            if (this.state == -1) {
               this.advanceToNonEmpty();
            }

            if (this.state == 0) {
               // If throwNoSuchElement returns normally, null is returned.
               Failures.throwNoSuchElement();
               return null;
            }

            Object value = this.nextValue;
            // Kind 0 drops its reference to the handed-out value.
            this.nextValue = null;
            this.state = -1;
            return value;
         default:
            if (this.state < 0) {
               this.computeNext();
            }

            if (this.state == 0) {
               Failures.throwNoSuchElement();
               return null;
            }

            Object result = this.nextValue;
            result.getClass();
            // Kind 1 leaves nextValue in place because computeNext needs it as the previous value.
            this.state = -1;
            return result;
      }
   }

   @Override
   public void remove() {
      switch(this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }
}
