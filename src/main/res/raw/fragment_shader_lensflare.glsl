#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform vec3 objectColor;
uniform float exposureTime;
uniform vec4 skyColor;
in vec2 v_TexCoordinate;
in vec3 v_Filter;
in float v_Brightness;
out vec4 fragColor;

void main() {
    vec4 c = texture(u_Texture, v_TexCoordinate);
    vec3 light = c.rgb * objectColor * v_Filter * v_Brightness * exposureTime;
    fragColor = vec4(vec3(1.0) - exp(-light), c.a);
}
