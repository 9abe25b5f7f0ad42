#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec2 a_TexCoordinate;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform vec2 u_centerOffset;
out vec2 v_TexCoordinate;
out float v_Altitude;

// The landscape panorama around the observer; the model matrix is the horizon frame.
void main() {
    vec4 p = u_MVPMatrix * vec4(a_Position, 1.0);
    p.xy += u_centerOffset * p.w;
    gl_Position = p;
    v_TexCoordinate = a_TexCoordinate;
    v_Altitude = normalize(a_Position).z;
}
