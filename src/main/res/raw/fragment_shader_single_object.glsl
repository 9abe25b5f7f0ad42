#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
in vec4 v_Color;
out vec4 fragColor;

// Point sprite: the star texture over the point, tinted and faded by the vertex colour.
void main() {
    fragColor = texture(u_Texture, gl_PointCoord) * v_Color;
}
