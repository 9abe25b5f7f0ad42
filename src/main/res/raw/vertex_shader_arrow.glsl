#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec2 a_Position;
layout(location = 1) in vec2 a_TexCoordinate;
uniform mat4 u_MVPMatrix;
out vec2 v_TexCoordinate;
out float v_Alpha;

// Arrow quad pointing towards an object outside the view.
void main() {
    gl_Position = u_MVPMatrix * vec4(a_Position, 0.0, 1.0);
    v_TexCoordinate = a_TexCoordinate;
    v_Alpha = 1.0;
}
