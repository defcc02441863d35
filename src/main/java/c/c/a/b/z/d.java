package c.c.a.b.z;

/**
 * Declares nothing of its own; everything comes from c.c.a.b.p.d.a_2.
 */
public class d extends c.c.a.b.p.d.a_2 {
}
