/*
 * Immutable value holding an icon resource id and two texts, which is compared, hashed and printed
 * by all three fields.
 */
package app.callbacks;


public final class Slide {
    public final int iconRes;
    public final String titulo;
    public final String subtitulo;

    public Slide(int iconRes, String titulo, String subtitulo) {
        this.iconRes = iconRes;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Slide)) return false;
        
        Slide slide = (Slide) obj;
        // A null title or subtitle in this object makes equals and hashCode throw
        // NullPointerException.
        return this.iconRes == slide.iconRes &&
               this.titulo.equals(slide.titulo) &&
               this.subtitulo.equals(slide.subtitulo);
    }

    @Override
    public final int hashCode() {
        // Example: iconRes 3, titulo hash 10 and subtitulo hash 5 give (3·31+10)·31+5 = 3198.
        int result = (Integer.hashCode(iconRes) * 31 + titulo.hashCode()) * 31;
        return subtitulo.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Slide(iconRes=").append(iconRes)
                .append(", titulo=").append(titulo)
                .append(", subtitulo=").append(subtitulo).append(")").toString();
    }
}
