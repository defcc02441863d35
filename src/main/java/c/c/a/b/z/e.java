package c.c.a.b.z;

/**
 * Declares nothing of its own; everything comes from c.c.a.b.p.b_2.
 */
public class e extends c.c.a.b.p.b_2 {
}
