#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform vec3 u_LightPos;
uniform vec4 u_Color;
in vec3 v_Position;
in vec3 v_Normal;
in vec2 v_TexCoordinate;
out vec4 fragColor;

// Textured body lit by the Sun at u_LightPos (eye space).
void main() {
    vec3 light = normalize(u_LightPos - v_Position);
    float diffuse = max(dot(normalize(v_Normal), light), 0.0) + 0.05;
    fragColor = vec4(texture(u_Texture, v_TexCoordinate).rgb * diffuse, 1.0) * u_Color;
}
